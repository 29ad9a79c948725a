/*
 * Reads and writes link rows in the shared DbMainHelper database and turns each row into a TbLink
 * through setData. setData also decodes the icon and link text and builds a lower-case title. When
 * the run mode read from AdPrefs is Const.RUN_MODE_CHECK, the list readers keep only rows whose
 * cmode equals Const.CHECKMODE_SHOW. resetLink replaces the whole table in one transaction.
 */
package com.melvivan.oldjpop2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melvivan.oldjpop2.data.AdPrefs;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.xwlib.XwLog;

import java.util.ArrayList;
import java.util.Locale;

public class DbLink {
	private static final String TAG = "DbLink";
	/**
	 * aid is the primary key that getLink looks up, grp is matched against group ids, and score
	 * sets the order of every list query.
	 */
	private static final String DB_CREATE_SQL = "create table " + DbLink.DB_TABLE_NAME + "(aid int primary key, grp int, lid int, icon text, title text, ptype int, stype int, link text, time text, score int, cmode int);";
	public static final String DB_TABLE_NAME = "tb_link2";
	public static final String DB_FIELDS = "aid, grp, lid, icon, title, ptype, stype, link, time, score, cmode";

	/**
	 * Appends this group's links to tbArray in descending score order, using the idx_link2 index.
	 */
	public static void getGroupLink(Context context, TbLinkArray tbArray, int groupId) {
		String sql = String.format("select %s from %s where grp=%d order by score desc", DB_FIELDS, DB_TABLE_NAME, groupId);
		try {
			DbMainHelper dbHelper = DbMainHelper.getInstance(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);

			// The run mode is read once per call, so every row in one pass is filtered the same
			// way.
			boolean useOldList = false;
			if (AdPrefs.readRunMode(context) == Const.RUN_MODE_CHECK)
				useOldList = true;

			while (cursor.moveToNext()) {
				TbLink item = new TbLink();

				setData(item, cursor);

				if (useOldList) {
					if (item.m_nCheckMode != Const.CHECKMODE_SHOW)
						continue;
				}

				tbArray.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "exception : " + e.getMessage());
		}
	}

	/**
	 * Returns null when no row has this aid and when the query throws. The caller cannot tell the
	 * two cases apart.
	 */
	public static TbLink getLink(Context context, int appLinkId) {
		String sql = String.format("select %s from %s where aid=%d", DB_FIELDS, DB_TABLE_NAME, appLinkId);

		try {
			DbMainHelper dbHelper = DbMainHelper.getInstance(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToNext()) {
				TbLink item = new TbLink();
				setData(item, cursor);
				cursor.close();

				return item;
			}
			cursor.close();

		} catch (Exception e) {
			Log.e(TAG, "exception : " + e.getMessage());
		}
		return null;
	}

	public static void getLinkAll(Context context, TbLinkArray tbArray) {
		String sql = String.format("select %s from %s order by score desc", DB_FIELDS, DB_TABLE_NAME);

		// The measured time includes opening the database, reading the run mode, and decoding
		// every row in setData.
		long millis = System.currentTimeMillis();
		try {
			DbMainHelper dbHelper = DbMainHelper.getInstance(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);

			boolean useOldList = false;
			if (AdPrefs.readRunMode(context) == Const.RUN_MODE_CHECK)
				useOldList = true;

			while (cursor.moveToNext()) {
				TbLink item = new TbLink();

				setData(item, cursor);

				if (useOldList) {
					if (item.m_nCheckMode != Const.CHECKMODE_SHOW)
						continue;
				}

				tbArray.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "exception : " + e.getMessage());
		}

		millis = System.currentTimeMillis() - millis;
		// Integer division logs whole seconds, so a 900 ms load logs as 0.
		Log.d("getLinkAll", millis / 1000 + "초");
	}

	/**
	 * Stores the icon and link fields exactly as they are held in the item. setData runs
	 * Global.decodeText2 on those two columns when they are read back.
	 */
	private static void insertLink(Context context, SQLiteDatabase db, TbLink item) {
		ContentValues values = new ContentValues();

		try {
			values.put("aid", item.m_nAppLinkId);
			values.put("grp", item.m_nGroupId);
			values.put("lid", item.m_nLinkId);
			values.put("icon", item.m_strIcon);
			values.put("title", item.m_strTitle);
			values.put("ptype", item.m_nPlayType);
			values.put("stype", item.m_nSortType);
			values.put("link", item.m_strLink);
			values.put("time", item.m_strTime);
			values.put("score", item.m_nScore);
			values.put("cmode", item.m_nCheckMode);

			db.insert(DbLink.DB_TABLE_NAME, null, values);
		} catch (Exception e) {
			XwLog.e(TAG, "DB error : " + e.getMessage());
		}
	}

	/**
	 * The two indexes match the two orderings used by the list queries: all links by score, and
	 * one group's links by score.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE_SQL);
		db.execSQL("create index " + "idx_link1" + " on " + DB_TABLE_NAME + "(score desc)");
		db.execSQL("create index " + "idx_link2" + " on " + DB_TABLE_NAME + "(grp, score desc)");
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + DB_TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Replaces the whole table: every row is deleted, then the given items are inserted, all in one
	 * transaction.
	 */
	public static void resetLink(Context context, TbLinkArray tbArray) {
		DbMainHelper dbHelper = DbMainHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Begun before the try, so the finally always has a transaction to end.
		db.beginTransaction();
		try {
			String qry = String.format(Locale.getDefault(), "delete from %s", DbLink.DB_TABLE_NAME);
			db.execSQL(qry);

			TbLink item;

			for (int i = 0; i < tbArray.size(); i++) {
				item = tbArray.get(i);
				// insertLink catches its own errors, so a failing row is skipped while the
				// transaction still commits.
				insertLink(context, db, item);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			XwLog.e(context, TAG, "resetLink exception1 : " + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Columns are read by position in DB_FIELDS order: aid, grp, lid, icon, title, ptype, stype,
	 * link, time, score, cmode.
	 */
	private static void setData(TbLink item, Cursor cursor) {
		try {
			item.m_nAppLinkId = cursor.getInt(0);
			item.m_nGroupId = cursor.getInt(1);
			item.m_nLinkId = cursor.getInt(2);
			item.m_strIcon = cursor.getString(3);
			item.m_strTitle = cursor.getString(4);
			item.m_nPlayType = cursor.getInt(5);
			item.m_nSortType = cursor.getInt(6);
			item.m_strLink = cursor.getString(7);
			item.m_strTime = cursor.getString(8);
			item.m_nScore = cursor.getInt(9);
			item.m_nCheckMode = cursor.getInt(10);

			// The icon and link are decoded only after all columns have been read, so the decoded
			// text replaces the raw column values.
			item.m_strIcon = Global.decodeText2(item.m_strIcon);
			item.m_strLink = Global.decodeText2(item.m_strLink);

			// A null title throws here. The catch then leaves m_strLowerTitle unset while every
			// field above keeps its value.
			item.m_strLowerTitle = item.m_strTitle.toLowerCase();
		} catch (Exception e) {
			Log.e(TAG, "exception : " + e.getMessage());
		}
	}

	/**
	 * Takes a connection that is already open, so the batch getLink below can look up many ids
	 * without reopening the database each time.
	 */
	private static TbLink getLink(SQLiteDatabase db, int appLinkId) {
		String sql = String.format("select %s from %s where aid=%d", DB_FIELDS, DB_TABLE_NAME, appLinkId);
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				TbLink item = new TbLink();
				setData(item, cursor);
				cursor.close();
				return item;
			} else {
				cursor.close();
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, "exception : " + e.getMessage());
		}

		return null;
	}

	/**
	 * Looks up each id in arLink in turn, so the results follow arLink's order. Missing ids are
	 * skipped, and a repeated id adds its link twice. Returns false only if opening the database
	 * throws.
	 */
	public static boolean getLink(Context context, ArrayList<Integer> arLink, TbLinkArray tbArray) {

		boolean onlyFullVer = false;
		if (AdPrefs.readRunMode(context) == Const.RUN_MODE_CHECK)
			onlyFullVer = true;

		try {
			DbMainHelper dbHelper = DbMainHelper.getInstance(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			TbLink item;
			for (int i = 0; i < arLink.size(); i++) {
				item = getLink(db, arLink.get(i));
				if (item == null)
					continue;

				// Applies the same check-mode filter as the list queries.
				if (onlyFullVer && item.m_nCheckMode != Const.CHECKMODE_SHOW)
					continue;

				tbArray.add(item);
			}
		} catch (Exception e) {
			Log.e(TAG, "exception : " + e.getMessage());
			return false;
		}

		return true;
	}
}
