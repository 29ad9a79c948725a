/*
 * Builds the server URLs once, when the class loads, from one root.
 */
package com.melvivan.oldjpop2.data;

/**
 * Server roots. HttpTask appends the script names, so each root ends in '/'. The backend is set
 * by the system property oldjpop2.backend; by default it is this machine's loopback, where the
 * backend stand-in (stubs/backend) listens.
 */
public class AppConfig {
	/**
	 * These are static finals, so the property must be set before AppConfig is first used; later
	 * changes are not seen.
	 */
	public static final String BACKEND_ROOT = System.getProperty("oldjpop2.backend", "http://localhost:18080/");
	public static final String SCRIPT_LOGIN_ROOT = BACKEND_ROOT + "login/";
	public static final String SCRIPT_ROOT = BACKEND_ROOT + "sc/";
	public static final String XW_INTEGRATION_ADS_URL = BACKEND_ROOT + "ads/";
}
