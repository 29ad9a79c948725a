package com.melvivan.oldjpop2.data;

import static com.melvivan.oldjpop2.data.Const.*;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors over one private SharedPreferences file. Every named setting below lives in
 * CONFIG_SETUP, and the key strings are the stored names, so renaming a key leaves older stored
 * values unread and returns the default instead.
 */
public class AppPrefs {
	/**
	 * Each call looks the file up again by name. The platform keeps one instance per file name, so
	 * repeated calls see the same data.
	 */
	public static boolean readBooleanValue(Context context, String setup, String key, boolean defValue) {
		boolean ret;
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		// A key must keep a single type across reads and writes. Reading a key stored as another
		// type throws ClassCastException instead of returning defValue.
		ret = pref.getBoolean(key, defValue);
		return ret;
	}
	public static void writeBooleanValue(Context context, String setup, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key, value);
		// commit() writes to disk synchronously on the calling thread. It reports failure only
		// through its boolean result, which is dropped here, so a failed write goes unnoticed.
		edit.commit();
	}
	public static String readStringValue(Context context, String setup, String key, String defValue) {
		String ret;
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		ret = pref.getString(key, defValue);
		return ret;
	}
	public static void writeStringValue(Context context, String setup, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Passing null stores nothing and removes the key, so the next read returns the caller's
		// default.
		edit.putString(key, value);
		edit.commit();
	}
	public static int readIntValue(Context context, String setup, String key, int defValue) {
		int ret;
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		ret = pref.getInt(key, defValue);
		return ret;
	}
	public static void writeIntValue(Context context, String setup, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	public static long readLongValue(Context context, String setup, String key, long defValue) {
		long ret;
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		ret = pref.getLong(key, defValue);
		return ret;
	}
	public static void writeLongValue(Context context, String setup, String key, long value) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(key, value);
		edit.commit();
	}
	public static boolean readInitExecute(Context context) {
		boolean ret;
		// Defaults to true, so this reads true on a fresh install until something writes false.
		ret = readBooleanValue(context, CONFIG_SETUP, "InitExecute", true);
		return ret;
	}
	public static void writeInitExecute(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "InitExecute", value);
	}
	public static int readDefaultPlayerType(Context context) {
		int ret;
		ret = readIntValue(context, CONFIG_SETUP, "dpmode", PLAYER_TYPE2);
		return ret;
	}
	public static void writeDefaultPlayerType(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "dpmode", value);
	}
	public static int readPlayerType(Context context) {
		int ret;
		// 0 (PLAYER_TYPE_NONE) doubles as "not chosen", so a missing key and an explicitly stored
		// 0 both fall through to the default player type.
		ret = readIntValue(context, CONFIG_SETUP, "prtype", PLAYER_TYPE_NONE);
		// Example: with neither "prtype" nor "dpmode" stored this yields PLAYER_TYPE2 (2). With
		// "dpmode" = 1 and no "prtype" it yields 1.
		if(ret == PLAYER_TYPE_NONE) ret = readDefaultPlayerType(context);
		return ret;
	}
	public static void writePlayerType(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "prtype", value);
	}
	public static long readReservedStopTime(Context context) {
		long ret;
		// 0 when nothing has been reserved. The unit is whatever the writer stores.
		ret = readLongValue(context, CONFIG_SETUP, "ReservedStopTime", 0);
		return ret;
	}
	public static void writeReservedStopTime(Context context, long value) {
		writeLongValue(context, CONFIG_SETUP, "ReservedStopTime", value);
	}
	public static int readVolume(Context context) {
		int ret;
		// Falls back to DEFAULT_VOLUME (1000) until a volume is written.
		ret = readIntValue(context, CONFIG_SETUP, "Volume", DEFAULT_VOLUME);
		return ret;
	}
	public static void writeVolume(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "Volume", value);
	}
	public static boolean readUseReconnection(Context context) {
		boolean ret;
		ret = readBooleanValue(context, CONFIG_SETUP, "UseReconnection", true);
		return ret;
	}
	public static void writeUseReconnection(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "UseReconnection", value);
	}
	public static boolean readUseNotification(Context context) {
		boolean ret;
		ret = readBooleanValue(context, CONFIG_SETUP, "UseNotification", true);
		return ret;
	}
	public static void writeUseNotification(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "UseNotification", value);
	}
	public static boolean readUseDataNetwork(Context context) {
		boolean ret;
		ret = readBooleanValue(context, CONFIG_SETUP, "UseDataNetwork", true);
		return ret;
	}
	public static void writeUseDataNetwork(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "UseDataNetwork", value);
	}
	public static boolean readPlayRepeat(Context context) {
		boolean ret;
		ret = readBooleanValue(context, CONFIG_SETUP, "PlayRepeat", false);
		return ret;
	}
	public static void writePlayRepeat(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "PlayRepeat", value);
	}
	public static boolean readUseAlwaysPlay(Context context) {
		boolean ret;
		ret = readBooleanValue(context, CONFIG_SETUP, "UseAlwaysPlay", true);
		return ret;
	}
	public static void writeUseAlwaysPlay(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "UseAlwaysPlay", value);
	}
	public static String readAppVersionName(Context context) {
		String ret;
		ret = readStringValue(context, CONFIG_SETUP, "AppVersionName", "");
		return ret;
	}
	public static void writeAppVersionName(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "AppVersionName", value);
	}
	public static int readAppVersionCode(Context context) {
		int ret;
		// 0 means no version code has been stored yet.
		ret = readIntValue(context, CONFIG_SETUP, "AppVersionCode", 0);
		return ret;
	}
	public static void writeAppVersionCode(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "AppVersionCode", value);
	}
	public static String readUserKey(Context context) {
		String ret;
		ret = readStringValue(context, CONFIG_SETUP, "UserKey", "");
		return ret;
	}
	public static void writeUserKey(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "UserKey", value);
	}
	public static int readUserType(Context context) {
		int ret;
		ret = readIntValue(context, CONFIG_SETUP, "UserType", USERTYPE_NORMAL);
		return ret;
	}
	public static void writeUserType(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "UserType", value);
	}
	public static boolean readHitSend(Context context) {
		boolean ret;
		ret = readBooleanValue(context, CONFIG_SETUP, "HitSend", false);
		return ret;
	}
	public static void writeHitSend(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "HitSend", value);
	}
	public static String readRegGcmId(Context context) {
		String ret;
		ret = readStringValue(context, CONFIG_SETUP, "RegGcmId", "");
		return ret;
	}
	public static void writeRegGcmId(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "RegGcmId", value);
	}
	public static int readUpdateType(Context context) {
		int ret;
		ret = readIntValue(context, CONFIG_SETUP, "UpdateType", UPDATETYPE_NORMAL);
		return ret;
	}
	public static void writeUpdateType(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "UpdateType", value);
	}
	public static String readMarketUrl(Context context) {
		String ret;
		ret = readStringValue(context, CONFIG_SETUP, "MarketUrl", "");
		return ret;
	}
	public static void writeMarketUrl(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "MarketUrl", value);
	}
	public static String readLineNoticeText(Context context) {
		String ret;
		ret = readStringValue(context, CONFIG_SETUP, "LineNoticeText", "");
		return ret;
	}
	public static void writeLineNoticeText(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "LineNoticeText", value);
	}
	public static String readLineNoticeLink(Context context) {
		String ret;
		ret = readStringValue(context, CONFIG_SETUP, "LineNoticeLink", "");
		return ret;
	}
	public static void writeLineNoticeLink(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "LineNoticeLink", value);
	}
	public static int readTubeNoticeCount(Context context) {
		int ret;
		ret = readIntValue(context, CONFIG_SETUP, "TubeNoticeCount", 0);
		return ret;
	}
	public static void writeTubeNoticeCount(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "TubeNoticeCount", value);
	}
	public static boolean readHideTubeNoticePopup(Context context) {
		boolean ret;
		ret = readBooleanValue(context, CONFIG_SETUP, "HideTubeNoticePopup", false);
		return ret;
	}
	public static void writeHideTubeNoticePopup(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "HideTubeNoticePopup", value);
	}
	public static boolean readUseGroup(Context context) {
		boolean ret;
		// Stored under "UGroup", not the method's name. Keep this key so existing values are still
		// read.
		ret = readBooleanValue(context, CONFIG_SETUP, "UGroup", false);
		return ret;
	}
	public static void writeUseGroup(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "UGroup", value);
	}
	public static int readInitAppVersionCode(Context context) {
		int ret;
		// Stored under "InitAppVer", reading 0 when never written.
		ret = readIntValue(context, CONFIG_SETUP, "InitAppVer", 0);
		return ret;
	}
	public static void writeInitAppVersionCode(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "InitAppVer", value);
	}
	public static long readLastNewVersionPopupTime(Context context) {
		long ret;
		// The key lacks the "Last" prefix the method name has. Keep it as is so stored values are
		// still found.
		ret = readLongValue(context, CONFIG_SETUP, "NewVersionPopupTime", 0);
		return ret;
	}
	public static void writeLastNewVersionPopupTime(Context context, long value) {
		writeLongValue(context, CONFIG_SETUP, "NewVersionPopupTime", value);
	}
	public static int readLastNewVersionPopup(Context context) {
		int ret;
		ret = readIntValue(context, CONFIG_SETUP, "LastNewVersionPopup", 0);
		return ret;
	}
	public static void writeLastNewVersionPopup(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "LastNewVersionPopup", value);
	}
	public static long readLastHeartbeatCheckTime(Context context) {
		long ret;
		ret = readLongValue(context, CONFIG_SETUP, "LastHeartbeatCheckTime", 0);
		return ret;
	}
	public static void writeLastHeartbeatCheckTime(Context context, long value) {
		writeLongValue(context, CONFIG_SETUP, "LastHeartbeatCheckTime", value);
	}
	public static boolean readLastHeartbeatCheckResult(Context context) {
		boolean ret;
		ret = readBooleanValue(context, CONFIG_SETUP, "LastHeartbeatCheckResult", false);
		return ret;
	}
	public static void writeLastHeartbeatCheckResult(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "LastHeartbeatCheckResult", value);
	}
	public static long readLastHeartbeatSuccessTime(Context context) {
		long ret;
		ret = readLongValue(context, CONFIG_SETUP, "LastHeartbeatSuccessTime", 0);
		return ret;
	}
	public static void writeLastHeartbeatSuccessTime(Context context, long value) {
		writeLongValue(context, CONFIG_SETUP, "LastHeartbeatSuccessTime", value);
	}
	public static String readListUpdateKey(Context context) {
		String ret;
		ret = readStringValue(context, CONFIG_SETUP, "ListUpdateKey", "");
		return ret;
	}
	public static void writeListUpdateKey(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "ListUpdateKey", value);
	}
	public static String readLiveTvUpdateKey(Context context) {
		String ret;
		ret = readStringValue(context, CONFIG_SETUP, "LiveTvUpdateKey", "");
		return ret;
	}
	public static void writeLiveTvUpdateKey(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "LiveTvUpdateKey", value);
	}
	public static long readLastReviewPopupTime(Context context) {
		long ret;
		ret = readLongValue(context, CONFIG_SETUP, "LastReviewPopupTime", 0);
		return ret;
	}
	public static void writeLastReviewPopupTime(Context context, long value) {
		writeLongValue(context, CONFIG_SETUP, "LastReviewPopupTime", value);
	}
	public static boolean readReviewClicked(Context context) {
		boolean ret;
		ret = readBooleanValue(context, CONFIG_SETUP, "ReviewClicked", false);
		return ret;
	}
	public static void writeReviewClicked(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "ReviewClicked", value);
	}
	public static boolean readEnableReviewPopup(Context context) {
		boolean ret;
		ret = readBooleanValue(context, CONFIG_SETUP, "EnableReviewPopup", false);
		return ret;
	}
	public static void writeEnableReviewPopup(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "EnableReviewPopup", value);
	}
	public static String readNoriImei(Context context) {
		String ret;
		ret = readStringValue(context, CONFIG_SETUP, "NoriImei", "");
		return ret;
	}
	public static void writeNoriImei(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "NoriImei", value);
	}
	public static boolean readNotifyReceive(Context context) {
		boolean ret;
		// Stored as "RecvNotify", defaulting to true.
		ret = readBooleanValue(context, CONFIG_SETUP, "RecvNotify", true);
		return ret;
	}
	public static void writeNotifyReceive(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "RecvNotify", value);
	}
	public static String readTubeUrl(Context context) {
		String ret;
		// Kept under the key "val1" in encoded form, and only this read side decodes it.
		String encode = readStringValue(context, CONFIG_SETUP, "val1", "");
		ret = Global.decodeText(encode);
		return ret;
	}
	public static void writeTubeUrl(Context context, String value) {
		// Stored exactly as given, with no encoding, while readTubeUrl decodes on read. Callers
		// must therefore pass the already encoded text.
		writeStringValue(context, CONFIG_SETUP, "val1", value);
	}

}
