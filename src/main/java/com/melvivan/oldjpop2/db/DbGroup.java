/*
 * Reads and writes group rows in the shared database from DbMainHelper, which creates this table
 * through onCreate and onUpgrade. Reads map each cursor row onto a TbGroup by column position.
 * Writes replace the whole table inside resetGroup. The singleton helper is never closed here, so
 * the connection stays open across calls.
 */
package com.melvivan.oldjpop2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvivan.oldjpop2.data.AdPrefs;
import com.melvivan.oldjpop2.xwlib.XwLog;

import java.util.Locale;

public class DbGroup {
	private static final String TAG = "DbGroup";
	/**
	 * gid is the primary key, so resetGroup cannot store two items that share an id.
	 */
	private static final String DB_CREATE_SQL = "create table " + DbGroup.DB_TABLE_NAME + "(gid int primary key, name text, skey text, mtype int, smode int);";

	public static final String DB_TABLE_NAME = "tb_group2";
	public static final String DB_FIELDS = "gid, name, skey, mtype, smode";

	/**
	 * Returns null both when no row has this gid and when the query throws.
	 */
	public static TbGroup getGroup(Context context, int gid) {
		String sql = String.format("select %s from %s where gid=%d", DB_FIELDS, DB_TABLE_NAME, gid);
		try {
			DbMainHelper dbHelper = DbMainHelper.getInstance(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToNext()) {
				TbGroup item = new TbGroup();
				setData(item, cursor);
				cursor.close();

				return item;
			}
			cursor.close();

		} catch (Exception e) {
		}
		return null;
	}

	public static void getGroupAll(Context context, TbGroupArray tbArray) {
		// Only rows with smode 1 are returned, so ordering by smode adds nothing and the rows come
		// out in skey order. The idx_group2 index covers exactly this filter and sort. Items are
		// appended to tbArray, which is not cleared.
		String sql = String.format("select %s from %s where smode=1 order by smode, skey", DB_FIELDS, DB_TABLE_NAME);
		try {
			DbMainHelper dbHelper = DbMainHelper.getInstance(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);

			AdPrefs.readRunMode(context);

			while (cursor.moveToNext()) {
				TbGroup item = new TbGroup();
				setData(item, cursor);

				tbArray.add(item);
			}
			cursor.close();

		} catch (Exception e) {
			XwLog.e(context, TAG, "getAll exception1 : " + e.getMessage());
		}
	}

	/**
	 * The keys put here must match the column names in DB_CREATE_SQL. SQLiteDatabase.insert
	 * reports a failed row by returning -1 rather than throwing, and that result is ignored.
	 */
	private static void insertGroup(Context context, SQLiteDatabase db, TbGroup item) {
		ContentValues values = new ContentValues();

		try {
			values.put("gid", item.m_nId);
			values.put("name", item.m_strName);
			values.put("skey", item.m_strSortKey);
			values.put("mtype", item.m_nMediaType);
			values.put("smode", item.m_nShowMode);

			db.insert(DbGroup.DB_TABLE_NAME, null, values);
		} catch (Exception e) {
			XwLog.e(TAG, "DB error : " + e.getMessage());
		}
	}

	/**
	 * Called by DbMainHelper when the shared database is first created. It builds the table and
	 * its two indexes.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE_SQL);
		db.execSQL("create index " + "idx_group1" + " on " + DB_TABLE_NAME + "(skey)");
		db.execSQL("create index " + "idx_group2" + " on " + DB_TABLE_NAME + "(smode, skey)");
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + DB_TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Replaces the whole table: every row is deleted, then the given items are inserted, all in one
	 * transaction.
	 */
	public static void resetGroup(Context context, TbGroupArray tbArray) {
		DbMainHelper dbHelper = DbMainHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Begun before the try, so the finally always has a transaction to end.
		db.beginTransaction();
		try {
			String qry = String.format(Locale.getDefault(), "delete from %s", DbGroup.DB_TABLE_NAME);
			db.execSQL(qry);

			TbGroup item;

			for (int i = 0; i < tbArray.size(); i++) {
				item = tbArray.get(i);

				// insertGroup catches its own errors, so a bad row does not stop the loop or roll
				// back the transaction. Only an error from the delete or from the array reaches
				// the catch and leaves the table unchanged.
				insertGroup(context, db, item);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			XwLog.e(context, TAG, "reset exception1 : " + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Columns are read by position, so they depend on the order of DB_FIELDS: gid, name, skey,
	 * mtype, smode.
	 */
	private static void setData(TbGroup item, Cursor cursor) {
		try {
			item.m_nId = cursor.getInt(0);
			item.m_strName = cursor.getString(1);
			item.m_strSortKey = cursor.getString(2);
			item.m_nMediaType = cursor.getInt(3);
			item.m_nShowMode = cursor.getInt(4);
		} catch (Exception e) {
		}
	}
}
