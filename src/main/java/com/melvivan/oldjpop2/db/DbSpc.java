/*
 * Keeps TbSpc records in one SQLite table reached through the shared DbMainHelper instance.
 * onCreate builds the table and two indexes, and onUpgrade drops everything first, so stored rows
 * do not survive a version change. resetSpc replaces the whole table in one transaction by calling
 * insertSpc once per entry. getSpc and getSpcAll read rows back with queries that select
 * DB_FIELDS, so setData can read columns by position. Read failures are swallowed: getSpc returns
 * null, and getSpcAll logs the error and keeps whatever rows it had already added.
 */
package com.melvivan.oldjpop2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvivan.oldjpop2.data.AdPrefs;
import com.melvivan.oldjpop2.xwlib.XwLog;

import java.util.Locale;

public class DbSpc {

    private static final String TAG = DbSpc.class.getSimpleName();
    public static final String DB_TABLE_NAME = "tb_spc2";

    /**
     * Column order here is the order setData reads by index, 0 for id through 4 for home_rk, so
     * the two must change together.
     */
    public static final String DB_FIELDS = "id, aid, link, sp_type, home_rk";

    private static final String DB_CREATE_SQL = "create table " + DB_TABLE_NAME + "("
            + "id int primary key, "
            + "aid int, "
            + "link int, "
            + "sp_type int, "
            + "home_rk int);";

    /**
     * Returns the row with this id, or null when no row matches or the query throws.
     */
    public static TbSpc getSpc(final Context context, int spcId) {
        // spcId is an int formatted with %d, so only a number ends up in the SQL text.
        final String SQL_GET_ONE = "select %s from %s where id=%d";
        String sql = String.format(SQL_GET_ONE, DB_FIELDS, DB_TABLE_NAME, spcId);
        try {
            SQLiteDatabase db = DbMainHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            // Returns on the first row; id is the primary key, so at most one row can match.
            while (cursor.moveToNext()) {
                TbSpc node = new TbSpc();
                setData(node, cursor);
                cursor.close();
                return node;
            }
            cursor.close();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Appends every row to nodeArray, ordered by sp_type and then home_rk, which the idx_spc2
     * index matches. Entries already in nodeArray are kept, and after an exception the rows read
     * so far stay in it.
     */
    public static void getSpcAll(final Context context, TbSpcArray nodeArray) {
        final String sql = "select %s from %s order by sp_type, home_rk";
        String sql2 = String.format(sql, DB_FIELDS, DB_TABLE_NAME);
        try {
            SQLiteDatabase db = DbMainHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = db.rawQuery(sql2, null);
            AdPrefs.readRunMode(context);
            while (cursor.moveToNext()) {
                TbSpc node = new TbSpc();
                setData(node, cursor);
                nodeArray.add(node);
            }
            cursor.close();
        } catch (Exception e) {
            XwLog.e(context, TAG, "getAll exception1 : " + e.getMessage());
        }
    }

    /**
     * SQLiteDatabase.insert reports a failed row, such as a duplicate id, by returning -1 instead
     * of throwing. resetSpc therefore goes on with the next row and still commits.
     */
    private static void insertSpc(final Context context, SQLiteDatabase db, TbSpc node) {
        ContentValues values = new ContentValues();
        try {
            values.put("id", node.m_nSpcId);
            values.put("aid", node.m_nAppLinkId);
            values.put("link", node.m_nLinkId);
            values.put("sp_type", node.m_nSpcType);
            values.put("home_rk", node.m_nRank);
            db.insert(DB_TABLE_NAME, null, values);
        } catch (Exception e) {
            XwLog.e(TAG, "DB error : " + e.getMessage());
        }
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE_SQL);
        db.execSQL("create index idx_spc1 on " + DB_TABLE_NAME + "(aid)");
        db.execSQL("create index idx_spc2 on " + DB_TABLE_NAME + "(sp_type, home_rk asc)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Old and new version numbers are not consulted: any upgrade drops the table with its data
        // and rebuilds it empty.
        db.execSQL("drop table if exists " + DB_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Replaces every row with the contents of spcArray. The delete and the inserts share one
     * transaction, so they commit together. An empty array leaves the table empty.
     */
    public static void resetSpc(final Context context, TbSpcArray spcArray) {
        SQLiteDatabase db = DbMainHelper.getInstance(context).getWritableDatabase();
        // Begun before the try, so the finally always has a transaction to end.
        db.beginTransaction();
        try {
            db.execSQL(String.format(Locale.getDefault(), "delete from %s", DB_TABLE_NAME));

            for (int i = 0; i < spcArray.size(); i++) {
                insertSpc(context, db, spcArray.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            XwLog.e(context, TAG, "reset exception1 : " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads columns by position, so it only fits cursors from queries that select DB_FIELDS. A
     * failure part way through leaves the later fields at their TbSpc defaults.
     */
    private static void setData(TbSpc node, Cursor cursor) {
        try {
            node.m_nSpcId = cursor.getInt(0);
            node.m_nAppLinkId = cursor.getInt(1);
            node.m_nLinkId = cursor.getInt(2);
            node.m_nSpcType = cursor.getInt(3);
            node.m_nRank = cursor.getInt(4);
        } catch (Exception e) {
        }
    }
}
