/*
 * Plain ArrayList of TbSpc used to pass rows into and out of DbSpc.
 */
package com.melvivan.oldjpop2.db;

import java.util.ArrayList;

public class TbSpcArray extends ArrayList<TbSpc> {

    public TbSpcArray() {
    }

}
