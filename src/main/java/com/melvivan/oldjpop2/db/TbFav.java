/*
 * Empty class in the db package with no fields or methods.
 */
package com.melvivan.oldjpop2.db;

public class TbFav {
}
