/*
 * Plain group record with id, name, sort key, media type and show mode; set copies all five fields
 * from another instance.
 */
package com.melvivan.oldjpop2.db;

public class TbGroup {

    public int m_nId = 0;
    public String m_strName = "";
    public String m_strSortKey = "";
    public int m_nMediaType = 0;
    public int m_nShowMode = 0;

    public void set(TbGroup node) {
        m_nId = node.m_nId;
        m_strName = node.m_strName;
        m_strSortKey = node.m_strSortKey;
        m_nMediaType = node.m_nMediaType;
        m_nShowMode = node.m_nShowMode;
    }
}
