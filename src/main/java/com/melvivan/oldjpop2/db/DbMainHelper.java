/*
 * Opens the shared database and creates or upgrades the group, spc and link tables by calling the
 * onCreate or onUpgrade of each table class in turn. The tables are reached through the single
 * instance that getInstance returns.
 */
package com.melvivan.oldjpop2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvivan.oldjpop2.xwlib.XwLog;

public class DbMainHelper extends SQLiteOpenHelper {
	static String logTag = DbMainHelper.class.getSimpleName();
	private static DbMainHelper m_instance = null;
	private static final String DB_NAME = "tubedb2";
	public static final int DB_REVISION = 1;

	public DbMainHelper(Context context) {
		super(context, DB_NAME, null, DB_REVISION);
	}

	/**
	 * Creates the helper on the first call and returns that same instance afterwards. Any context
	 * passed after the first call is ignored.
	 */
	public static DbMainHelper getInstance(Context context) {
		if (m_instance == null) {
			m_instance = new DbMainHelper(context);
		}
		return m_instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three creations share one try block, so if an earlier one throws, the tables after
		// it are not created in this pass.
		try {
			DbGroup.onCreate(db);
			DbSpc.onCreate(db);

			DbLink.onCreate(db);
		} catch (Exception e) {
			XwLog.e(logTag, "onCreate exception : " + e.getMessage());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			DbGroup.onUpgrade(db, oldVersion, newVersion);
			DbSpc.onUpgrade(db, oldVersion, newVersion);

			DbLink.onUpgrade(db, oldVersion, newVersion);
		} catch (Exception e) {
			XwLog.e(logTag, "onUpgrade exception : " + e.getMessage());
		}
	}
}
