/*
 * Stores a per-link favorite flag in a separate SQLite database that is opened through the nested
 * DBHelper. Each public method opens its own helper, runs one or more of the private queries on
 * that connection, and then closes it. setFavorite writes the flag as an upsert by first checking
 * isExist. readAll and readFavorite read the flags back, either as a list of favorite link ids or
 * by setting m_bFav on items that are already loaded.
 */
package com.melvivan.oldjpop2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melvivan.oldjpop2.data.Const;

import java.util.ArrayList;
import java.util.Locale;

public class DbFavorite {
	/**
	 * The table does not declare link_id unique, so one row per link exists only because
	 * setFavorite checks for an existing row before it inserts.
	 */
	private static final String DB_CREATE_SQL = "create table " + DbFavorite.DB_TABLE_NAME + "(id integer primary key, link_id int, fav_type int, link text, ord int, favorite integer"
			+ ",favorite_send integer default 0, play_send_time integer default 0);";

	private static final int DB_REVISION = 1;
	public static final String DB_TABLE_NAME = "tb_fav2";

	public DbFavorite() {
	}

	/**
	 * Returns the largest ord in the table, or 0 if the query throws.
	 */
	private static int getMaxOrder(SQLiteDatabase db) {
		try {
			String query = String.format(Locale.getDefault(), "select max(ord) from %s", DB_TABLE_NAME);
			Cursor cursor = db.rawQuery(query, null);
			int maxOrder = 0;

			if (cursor.moveToFirst()) {
				maxOrder = cursor.getInt(0);
			}

			cursor.close();
			return maxOrder;
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * New rows always get fav_type 1, an empty link, ord 100 and both send columns 0, so only
	 * link_id and favorite come from the caller.
	 */
	private static void insertFavorite(Context context, SQLiteDatabase db, int linkId, boolean fav) {
		// favorite: 1 = favorite, 2 = not favorite
		String query = String.format(Locale.getDefault(), "insert into %s(link_id, fav_type, link, ord, favorite, favorite_send, play_send_time) values(%d, %d, '%s', %d, %d, %d, %d)", DB_TABLE_NAME, linkId, 1, "", 100, fav ? Const.FAVORITE_YES : Const.FAVORITE_NO, 0, 0);
		try {
			db.execSQL(query);
		} catch (Exception e) {
		}
	}

	/**
	 * A row counts as existing whatever its favorite value, so a link marked not-favorite is
	 * updated rather than inserted again.
	 */
	private static boolean isExist(Context context, SQLiteDatabase db, int linkId) {
		boolean exist = false;
		String query = String.format(Locale.getDefault(), "select favorite from %s where link_id=%d", DB_TABLE_NAME, linkId);
		try {
			Cursor cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst())
				exist = true;

			cursor.close();
		} catch (Exception e) {

		}

		return exist;
	}

	/**
	 * A link with no row reads as Const.FAVORITE_NO, so it is treated the same as one explicitly
	 * unset. Any query exception also yields false.
	 */
	public static boolean isFavorite(Context context, SQLiteDatabase db, int linkId) {
		boolean fav = false;
		String query = String.format(Locale.getDefault(), "select favorite from %s where link_id=%d", DB_TABLE_NAME, linkId);
		try {
			Cursor cursor = db.rawQuery(query, null);
			int favValue = Const.FAVORITE_NO;

			if (cursor.moveToFirst()) {
				favValue = cursor.getInt(0);
			}

			cursor.close();
			if (favValue == Const.FAVORITE_YES)
				fav = true;
		} catch (Exception e) {
		}
		return fav;
	}

	// 전체 읽기
	public static boolean readAll(Context context, ArrayList<Integer> arFav) {
		// Appends the ids to arFav without clearing it first. If the query fails it returns false,
		// and arFav keeps any ids added before the failure.
		SQLiteOpenHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String query = String.format("select link_id from %s where favorite=%d", DB_TABLE_NAME, Const.FAVORITE_YES);
		try {
			Cursor cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				arFav.add(cursor.getInt(0));
			}
			cursor.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
			dbHelper.close();
		}
		return true;
	}

	// Favorite 값 설정
	public static void readFavorite(Context context, TbLinkArray tbArray) {
		// Runs one query per item on a single open connection, overwriting m_bFav on every item in
		// tbArray. The elapsed time is logged with integer division, so 1999 ms logs as 1.
		long millis = System.currentTimeMillis();
		SQLiteOpenHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		TbLink tmpItem;
		for (int i = 0; i < tbArray.size(); i++) {
			tmpItem = tbArray.get(i);

			tmpItem.m_bFav = isFavorite(context, db, tmpItem.m_nAppLinkId);
		}
		db.close();
		dbHelper.close();
		millis = System.currentTimeMillis() - millis;
		Log.d("readFavorite", millis / 1000 + "초");
	}

	/**
	 * The existence check and the write run on the same writable connection, and that connection
	 * is closed only after the write.
	 */
	public static void setFavorite(Context context, int linkId, boolean fav) {
		SQLiteOpenHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (isExist(context, db, linkId))
			updateFavorite(context, db, linkId, fav);
		else
			insertFavorite(context, db, linkId, fav);

		try {
			db.close();
			dbHelper.close();
		} catch (Exception e) {

		}
	}

	private static void updateFavorite(Context context, SQLiteDatabase db, int linkId, boolean fav) {
		String query = String.format(Locale.getDefault(), "update %s set favorite=%d where link_id=%d", DB_TABLE_NAME, fav ? Const.FAVORITE_YES : Const.FAVORITE_NO, linkId);
		try {
			db.execSQL(query);
		} catch (Exception e) {
		}
	}

	public static boolean isFavorite(Context context, int id) {
		boolean favorite = false;
		SQLiteOpenHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		favorite = isFavorite(context, db, id);

		try {
			db.close();
			dbHelper.close();
		} catch (Exception e) {

		}
		return favorite;
	}

	/**
	 * Serves only this favorites table and is separate from the shared DbMainHelper database.
	 */
	public static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			// The database file takes its name from the table name.
			super(context, DB_TABLE_NAME, null, DB_REVISION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE_SQL);
			db.execSQL("create index fav_idx1 on " + DB_TABLE_NAME + "(favorite, ord)");
			db.execSQL("create index fav_idx2 on " + DB_TABLE_NAME + "(link_id)");
			db.execSQL("create index fav_idx3 on " + DB_TABLE_NAME + "(link)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the table and recreates it empty, so stored favorites are
			// discarded.
			db.execSQL("drop table if exists " + DB_TABLE_NAME);
			onCreate(db);
		}

	}
}
