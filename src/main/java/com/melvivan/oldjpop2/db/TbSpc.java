/*
 * Plain record for one row of the table DbSpc manages. A new instance starts with type
 * Const.SPCTYPE_HIT and rank Const.MAX_RANK, and set copies all five fields from another instance.
 */
package com.melvivan.oldjpop2.db;

import com.melvivan.oldjpop2.data.Const;

public class TbSpc {

    public int m_nSpcId = 0;
    public int m_nAppLinkId = 0;
    public int m_nLinkId = 0;
    public int m_nSpcType = Const.SPCTYPE_HIT;
    public int m_nRank = Const.MAX_RANK;

    public void set(TbSpc node) {
        m_nSpcId = node.m_nSpcId;
        m_nAppLinkId = node.m_nAppLinkId;
        m_nLinkId = node.m_nLinkId;
        m_nSpcType = node.m_nSpcType;
        m_nRank = node.m_nRank;
    }
}
