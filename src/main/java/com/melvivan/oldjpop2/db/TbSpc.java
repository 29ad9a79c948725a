package com.melvivan.oldjpop2.db;

public class TbSpc {

    public int m_nSpcId = 0;
    public int m_nAppLinkId = 0;
    public int m_nLinkId = 0;
    public int m_nSpcType = 1;
    /**
     * This large default rank makes an unset entry sort after ranked ones under ascending home_rk.
     */
    public int m_nRank = 99999999;

    public void set(TbSpc node) {
        m_nSpcId = node.m_nSpcId;
        m_nAppLinkId = node.m_nAppLinkId;
        m_nLinkId = node.m_nLinkId;
        m_nSpcType = node.m_nSpcType;
        m_nRank = node.m_nRank;
    }
}
