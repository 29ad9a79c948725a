/*
 * Stores and loads the app's settings in Android SharedPreferences. Six generic helpers read or
 * write one boolean, String, int or long under a caller-given preferences name and key. Every
 * named accessor below calls one of them with the CONFIG_SETUP file and a fixed key string, so all
 * these settings live in one private preferences file. Each write commits before returning, and
 * each read returns the given default when its key is absent. readPlayerType chains two stored
 * values, and readTubeUrl is the one reader that transforms the stored text before returning it.
 */
package com.melvivan.oldjpop2.data;

import static com.melvivan.oldjpop2.data.Const.*;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds only static methods and no fields. Each call looks the preferences up by name again, so
 * this class keeps nothing between calls.
 */
public class AppPrefs {
	/**
	 * Opens the preferences file named by setup in MODE_PRIVATE, which limits it to this app, and
	 * returns the stored boolean, or defValue when key is absent. If key holds a value of another
	 * type, SharedPreferences throws ClassCastException, so each key must keep one type across all
	 * writers.
	 */
	public static boolean readBooleanValue(Context context, String setup, String key, boolean defValue) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defValue);
	}
	/**
	 * commit() blocks until the value is written to storage and returns a boolean that is not used
	 * here, so the caller cannot tell whether the write succeeded. The other write helpers follow
	 * the same steps.
	 */
	public static void writeBooleanValue(Context context, String setup, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	/**
	 * A null defValue comes back as null for a missing key. The named accessors here all pass the
	 * empty string instead.
	 */
	public static String readStringValue(Context context, String setup, String key, String defValue) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		return pref.getString(key, defValue);
	}
	/**
	 * Passing null to putString removes the key, so a later read returns the caller's default.
	 */
	public static void writeStringValue(Context context, String setup, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, value);
		edit.commit();
	}
	public static int readIntValue(Context context, String setup, String key, int defValue) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		return pref.getInt(key, defValue);
	}
	public static void writeIntValue(Context context, String setup, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	public static long readLongValue(Context context, String setup, String key, long defValue) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		return pref.getLong(key, defValue);
	}
	public static void writeLongValue(Context context, String setup, String key, long value) {
		SharedPreferences pref = context.getSharedPreferences(setup, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(key, value);
		edit.commit();
	}
	/**
	 * With nothing stored this yields true, and it stays true until some caller writes false.
	 */
	public static boolean readInitExecute(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "InitExecute", true);
	}
	public static void writeInitExecute(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "InitExecute", value);
	}
	/**
	 * The fallback used by readPlayerType. It returns the stored "dpmode" value, or PLAYER_TYPE2
	 * (2) when none has been written.
	 */
	public static int readDefaultPlayerType(Context context) {
		return readIntValue(context, CONFIG_SETUP, "dpmode", PLAYER_TYPE2);
	}
	public static void writeDefaultPlayerType(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "dpmode", value);
	}
	/**
	 * Resolves the player type in two steps. "prtype" is read with PLAYER_TYPE_NONE (0) as its
	 * default, and a result of 0 is replaced by readDefaultPlayerType.
	 */
	public static int readPlayerType(Context context) {
		int ret;
		ret = readIntValue(context, CONFIG_SETUP, "prtype", PLAYER_TYPE_NONE);
		// A missing key and a stored 0 are treated the same. Example: with nothing stored, prtype
		// reads 0 and dpmode reads its default 2, so 2 is returned. After writePlayerType(1) the
		// result is 1, and after writePlayerType(0) it is the dpmode value again.
		if(ret == PLAYER_TYPE_NONE) ret = readDefaultPlayerType(context);
		return ret;
	}
	/**
	 * Writing PLAYER_TYPE_NONE does not make the read return none, because readPlayerType then
	 * falls back to the default type.
	 */
	public static void writePlayerType(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "prtype", value);
	}
	/**
	 * Reads 0 when never written. The long is returned as stored, with no unit conversion here.
	 */
	public static long readReservedStopTime(Context context) {
		return readLongValue(context, CONFIG_SETUP, "ReservedStopTime", 0);
	}
	public static void writeReservedStopTime(Context context, long value) {
		writeLongValue(context, CONFIG_SETUP, "ReservedStopTime", value);
	}
	/**
	 * Falls back to DEFAULT_VOLUME (1000) rather than 0 when no volume was saved. The value is not
	 * clamped on read or write.
	 */
	public static int readVolume(Context context) {
		return readIntValue(context, CONFIG_SETUP, "Volume", DEFAULT_VOLUME);
	}
	public static void writeVolume(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "Volume", value);
	}
	/**
	 * This flag and the other Use flags here read as true when unset, while PlayRepeat, HitSend
	 * and the popup and review flags further down read as false.
	 */
	public static boolean readUseReconnection(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "UseReconnection", true);
	}
	public static void writeUseReconnection(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "UseReconnection", value);
	}
	public static boolean readUseNotification(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "UseNotification", true);
	}
	public static void writeUseNotification(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "UseNotification", value);
	}
	public static boolean readUseDataNetwork(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "UseDataNetwork", true);
	}
	public static void writeUseDataNetwork(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "UseDataNetwork", value);
	}
	public static boolean readPlayRepeat(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "PlayRepeat", false);
	}
	public static void writePlayRepeat(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "PlayRepeat", value);
	}
	public static boolean readUseAlwaysPlay(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "UseAlwaysPlay", true);
	}
	public static void writeUseAlwaysPlay(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "UseAlwaysPlay", value);
	}
	public static String readAppVersionName(Context context) {
		return readStringValue(context, CONFIG_SETUP, "AppVersionName", "");
	}
	public static void writeAppVersionName(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "AppVersionName", value);
	}
	/**
	 * The read default is 0, so 0 also stands for a code that was never written.
	 */
	public static int readAppVersionCode(Context context) {
		return readIntValue(context, CONFIG_SETUP, "AppVersionCode", 0);
	}
	public static void writeAppVersionCode(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "AppVersionCode", value);
	}
	public static String readUserKey(Context context) {
		return readStringValue(context, CONFIG_SETUP, "UserKey", "");
	}
	public static void writeUserKey(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "UserKey", value);
	}
	/**
	 * Unset reads as USERTYPE_NORMAL (1), and readUpdateType below likewise falls back to
	 * UPDATETYPE_NORMAL (1).
	 */
	public static int readUserType(Context context) {
		return readIntValue(context, CONFIG_SETUP, "UserType", USERTYPE_NORMAL);
	}
	public static void writeUserType(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "UserType", value);
	}
	public static boolean readHitSend(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "HitSend", false);
	}
	public static void writeHitSend(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "HitSend", value);
	}
	public static String readRegGcmId(Context context) {
		return readStringValue(context, CONFIG_SETUP, "RegGcmId", "");
	}
	public static void writeRegGcmId(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "RegGcmId", value);
	}
	public static int readUpdateType(Context context) {
		return readIntValue(context, CONFIG_SETUP, "UpdateType", UPDATETYPE_NORMAL);
	}
	public static void writeUpdateType(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "UpdateType", value);
	}
	public static String readMarketUrl(Context context) {
		return readStringValue(context, CONFIG_SETUP, "MarketUrl", "");
	}
	public static void writeMarketUrl(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "MarketUrl", value);
	}
	public static String readLineNoticeText(Context context) {
		return readStringValue(context, CONFIG_SETUP, "LineNoticeText", "");
	}
	public static void writeLineNoticeText(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "LineNoticeText", value);
	}
	public static String readLineNoticeLink(Context context) {
		return readStringValue(context, CONFIG_SETUP, "LineNoticeLink", "");
	}
	public static void writeLineNoticeLink(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "LineNoticeLink", value);
	}
	public static int readTubeNoticeCount(Context context) {
		return readIntValue(context, CONFIG_SETUP, "TubeNoticeCount", 0);
	}
	public static void writeTubeNoticeCount(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "TubeNoticeCount", value);
	}
	public static boolean readHideTubeNoticePopup(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "HideTubeNoticePopup", false);
	}
	public static void writeHideTubeNoticePopup(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "HideTubeNoticePopup", value);
	}
	/**
	 * The stored key is "UGroup", not the method name. Likewise "InitAppVer",
	 * "NewVersionPopupTime", "RecvNotify", "dpmode", "prtype" and "val1" differ from their
	 * accessor names, so code reading the file directly must use these keys.
	 */
	public static boolean readUseGroup(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "UGroup", false);
	}
	public static void writeUseGroup(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "UGroup", value);
	}
	public static int readInitAppVersionCode(Context context) {
		return readIntValue(context, CONFIG_SETUP, "InitAppVer", 0);
	}
	public static void writeInitAppVersionCode(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "InitAppVer", value);
	}
	public static long readLastNewVersionPopupTime(Context context) {
		return readLongValue(context, CONFIG_SETUP, "NewVersionPopupTime", 0);
	}
	public static void writeLastNewVersionPopupTime(Context context, long value) {
		writeLongValue(context, CONFIG_SETUP, "NewVersionPopupTime", value);
	}
	public static int readLastNewVersionPopup(Context context) {
		return readIntValue(context, CONFIG_SETUP, "LastNewVersionPopup", 0);
	}
	public static void writeLastNewVersionPopup(Context context, int value) {
		writeIntValue(context, CONFIG_SETUP, "LastNewVersionPopup", value);
	}
	/**
	 * The heartbeat time, result and success time are three separate keys, each written with its
	 * own commit. A reader between two writes can therefore see a new check time paired with the
	 * old result.
	 */
	public static long readLastHeartbeatCheckTime(Context context) {
		return readLongValue(context, CONFIG_SETUP, "LastHeartbeatCheckTime", 0);
	}
	public static void writeLastHeartbeatCheckTime(Context context, long value) {
		writeLongValue(context, CONFIG_SETUP, "LastHeartbeatCheckTime", value);
	}
	public static boolean readLastHeartbeatCheckResult(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "LastHeartbeatCheckResult", false);
	}
	public static void writeLastHeartbeatCheckResult(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "LastHeartbeatCheckResult", value);
	}
	public static long readLastHeartbeatSuccessTime(Context context) {
		return readLongValue(context, CONFIG_SETUP, "LastHeartbeatSuccessTime", 0);
	}
	public static void writeLastHeartbeatSuccessTime(Context context, long value) {
		writeLongValue(context, CONFIG_SETUP, "LastHeartbeatSuccessTime", value);
	}
	public static String readListUpdateKey(Context context) {
		return readStringValue(context, CONFIG_SETUP, "ListUpdateKey", "");
	}
	public static void writeListUpdateKey(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "ListUpdateKey", value);
	}
	public static String readLiveTvUpdateKey(Context context) {
		return readStringValue(context, CONFIG_SETUP, "LiveTvUpdateKey", "");
	}
	public static void writeLiveTvUpdateKey(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "LiveTvUpdateKey", value);
	}
	public static long readLastReviewPopupTime(Context context) {
		return readLongValue(context, CONFIG_SETUP, "LastReviewPopupTime", 0);
	}
	public static void writeLastReviewPopupTime(Context context, long value) {
		writeLongValue(context, CONFIG_SETUP, "LastReviewPopupTime", value);
	}
	public static boolean readReviewClicked(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "ReviewClicked", false);
	}
	public static void writeReviewClicked(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "ReviewClicked", value);
	}
	public static boolean readEnableReviewPopup(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "EnableReviewPopup", false);
	}
	public static void writeEnableReviewPopup(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "EnableReviewPopup", value);
	}
	public static String readNoriImei(Context context) {
		return readStringValue(context, CONFIG_SETUP, "NoriImei", "");
	}
	public static void writeNoriImei(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "NoriImei", value);
	}
	/**
	 * Unlike most flags in the second half of this class, this one reads as true when unset.
	 */
	public static boolean readNotifyReceive(Context context) {
		return readBooleanValue(context, CONFIG_SETUP, "RecvNotify", true);
	}
	public static void writeNotifyReceive(Context context, boolean value) {
		writeBooleanValue(context, CONFIG_SETUP, "RecvNotify", value);
	}
	/**
	 * Unlike every other reader, the stored "val1" text goes through Global.decodeText before it
	 * is returned. When the key is absent, the empty default goes through it as well.
	 */
	public static String readTubeUrl(Context context) {
		String encode = readStringValue(context, CONFIG_SETUP, "val1", "");
		return Global.decodeText(encode);
	}
	/**
	 * Stores value unchanged under "val1" with no encoding here, so reading it back yields
	 * Global.decodeText of exactly what was written.
	 */
	public static void writeTubeUrl(Context context, String value) {
		writeStringValue(context, CONFIG_SETUP, "val1", value);
	}

}
