/*
 * Pairs a command id with the script URL that HttpTask posts to for it.
 */
package com.melvivan.oldjpop2.net;

public class HttpTaskCmd {
	public int m_nCmd = 0;
	public String m_strUrl = "";

	public HttpTaskCmd(int cmd, String url) {
		m_nCmd = cmd;
		m_strUrl = url;
	}
}
