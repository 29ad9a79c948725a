/*
 * Records, for each link id, the time in milliseconds when it was last played. The data lives in
 * its own database, opened through the nested DBHelper. setSendTime writes the time as an upsert.
 * getPlayTime reads it back, and isTodayPlay checks whether that time falls on the current
 * calendar day.
 */
package com.melvivan.oldjpop2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.Locale;

public class DbPlayInfo {
	private static final String DB_CREATE_SQL = "create table " + DbPlayInfo.DB_TABLE_NAME + "(id int primary key, play_time integer default 0);";

	private static final int DB_REVISION = 1;
	public static final String DB_TABLE_NAME = "tb_play2";

	public DbPlayInfo() {
	}

	/**
	 * Returns 0 when the id has no row or the query throws, and isTodayPlay treats 0 as never
	 * played.
	 */
	public static long getPlayTime(Context context, SQLiteDatabase db, int linkId) {
		long time = 0;
		String query = String.format(Locale.getDefault(), "select play_time from %s where id=%d", DB_TABLE_NAME, linkId);
		try {
			Cursor cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				time = cursor.getLong(0);
			}

			cursor.close();
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * id is the primary key, so a second insert for the same id fails and is ignored. setSendTime
	 * therefore checks isExist first.
	 */
	private static void insertSendTime(Context context, SQLiteDatabase db, int linkId, long time) {
		String query = String.format(Locale.getDefault(), "insert into %s(id, play_time) values(%d, %d)", DB_TABLE_NAME, linkId, time);
		try {
			db.execSQL(query);
		} catch (Exception e) {
		}
	}

	public static boolean isExist(Context context, SQLiteDatabase db, int linkId) {
		boolean exist = false;
		String query = String.format(Locale.getDefault(), "select play_time from %s where id=%d", DB_TABLE_NAME, linkId);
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
	 * Compares year, month and day in the default time zone. For example, a play at 23:59 and a
	 * check at 00:01 the next day give false, while any time earlier on the same day gives true.
	 */
	public static boolean isTodayPlay(Context context, int id) {
		long time = getPlayTime(context, id);
		if (time <= 0)
			return false;

		Calendar calNow = Calendar.getInstance();
		Calendar calPlay = Calendar.getInstance();
		calPlay.setTimeInMillis(time);
		if (calNow.get(Calendar.YEAR) == calPlay.get(Calendar.YEAR) && calNow.get(Calendar.MONTH) == calPlay.get(Calendar.MONTH) && calNow.get(Calendar.DATE) == calPlay.get(Calendar.DATE))
			return true;
		return false;
	}

	/**
	 * Updates the row if the id already exists and inserts one otherwise. Both steps use the same
	 * writable connection, which is closed afterwards.
	 */
	public static void setSendTime(Context context, int linkId, long time) {
		SQLiteOpenHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (isExist(context, db, linkId))
			updateSendTime(context, db, linkId, time);
		else
			insertSendTime(context, db, linkId, time);

		try {
			db.close();
			dbHelper.close();
		} catch (Exception e) {

		}
	}

	private static void updateSendTime(Context context, SQLiteDatabase db, int linkId, long time) {
		String query = String.format(Locale.getDefault(), "update %s set play_time=%d where id=%d", DB_TABLE_NAME, time, linkId);
		try {
			db.execSQL(query);
		} catch (Exception e) {
		}
	}

	public static long getPlayTime(Context context, int linkId) {
		long time = 0;
		SQLiteOpenHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		time = getPlayTime(context, db, linkId);

		try {
			db.close();
			dbHelper.close();
		} catch (Exception e) {

		}
		return time;
	}

	/**
	 * Opens a database file named after the table. On a version change it drops the table and
	 * recreates it, so stored play times are lost.
	 */
	public static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_TABLE_NAME, null, DB_REVISION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE_SQL);
			db.execSQL("create index idx1 on " + DB_TABLE_NAME + "(play_time)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists " + DB_TABLE_NAME);
			onCreate(db);
		}

	}
}
