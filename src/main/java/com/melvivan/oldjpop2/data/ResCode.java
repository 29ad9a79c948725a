/*
 * Holds the status code and message from a server reply and builds them from its JSON text.
 */
package com.melvivan.oldjpop2.data;

import org.json.JSONObject;

public class ResCode {
    public int      m_nResCode;
    public String   m_strResMsg;

    public ResCode() {
        m_nResCode = 0;
        m_strResMsg = "";
    }

    /**
     * Returns null, not a default object, when the text is not JSON or lacks res_code or res_msg.
     */
    public static ResCode parse(String data) {
        ResCode info = null;
        try {
            info = new ResCode();
            JSONObject json = new JSONObject(data);
            info.m_nResCode = json.getInt("res_code");
            info.m_strResMsg = json.getString("res_msg");
        } catch (Exception e) {
            return null;
        }
        return info;
    }
}
