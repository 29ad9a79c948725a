/*
 * List of TbGroup whose getName returns the name of the first entry with a matching id, or an
 * empty string when none matches.
 */
package com.melvivan.oldjpop2.db;

import java.util.ArrayList;

public class TbGroupArray extends ArrayList<TbGroup> {

    public String getName(int nGroupId) {
        for (int i = 0; i < this.size(); i++) {
            TbGroup node = get(i);
            if (node.m_nId == nGroupId) return node.m_strName;
        }
        return "";
    }

}
