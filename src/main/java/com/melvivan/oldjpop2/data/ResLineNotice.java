/*
 * Parses a server reply that carries a one-line notice: a status code and message, plus the notice
 * text and link when the code is 0.
 */
package com.melvivan.oldjpop2.data;

import org.json.JSONObject;

public class ResLineNotice {
    public int      m_nResCode;
    public String   m_strResMsg;
    public String   m_strText;
    public String   m_strLink;

    public ResLineNotice() {
        m_nResCode = 0;
        m_strResMsg = "";
        m_strText = "";
        m_strLink = "";
    }

    /**
     * msg and link are read only when res_code is 0, and then both are required; a missing one
     * makes the whole parse return null. For any other code they stay empty.
     */
    public static ResLineNotice parse(String data) {
        ResLineNotice info = null;
        try {
            info = new ResLineNotice();
            JSONObject json = new JSONObject(data);
            info.m_nResCode = json.getInt("res_code");
            info.m_strResMsg = json.getString("res_msg");
            if (info.m_nResCode == 0) {
                info.m_strText = json.getString("msg");
                info.m_strLink = json.getString("link");
                // Both values are trimmed, so padding sent by the server never reaches the
                // display.
                info.m_strText = info.m_strText.trim();
                info.m_strLink = info.m_strLink.trim();
            }
        } catch (Exception e) {
            return null;
        }
        return info;
    }
}
