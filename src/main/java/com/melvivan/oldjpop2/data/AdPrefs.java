/*
 * Typed read and write calls for single run-mode and ad settings, all going through AppPrefs' int
 * and long helpers on the CONFIG_SETUP file.
 */
package com.melvivan.oldjpop2.data;

import static com.melvivan.oldjpop2.data.Const.*;

import android.content.Context;

/**
 * Ad and run-mode settings, kept in the same CONFIG_SETUP file as AppPrefs.
 */
public class AdPrefs {
	public static int readRunMode(Context context) {
		// Gives RUN_MODE_NORMAL until a run mode has been written.
		return AppPrefs.readIntValue(context, CONFIG_SETUP, "RunMode", RUN_MODE_NORMAL);
	}
	public static void writeRunMode(Context context, int value) {
		AppPrefs.writeIntValue(context, CONFIG_SETUP, "RunMode", value);
	}
	public static long readLastPopupTime(Context context) {
		// Gives 0 while nothing has been stored.
		return AppPrefs.readLongValue(context, CONFIG_SETUP, "LastPopupTime", 0);
	}
	public static void writeLastPopupTime(Context context, long value) {
		AppPrefs.writeLongValue(context, CONFIG_SETUP, "LastPopupTime", value);
	}
	public static int readDenyUnityPermissionCount(Context context) {
		return AppPrefs.readIntValue(context, CONFIG_SETUP, "DenyUnityPermissionCount", 0);
	}
	public static void writeDenyUnityPermissionCount(Context context, int value) {
		AppPrefs.writeIntValue(context, CONFIG_SETUP, "DenyUnityPermissionCount", value);
	}
	public static int readExitAdType(Context context) {
		// Only a reader here, with ADTYPE_NOAD when the value is unset.
		return AppPrefs.readIntValue(context, CONFIG_SETUP, "ExitAdType", ADTYPE_NOAD);
	}
}
