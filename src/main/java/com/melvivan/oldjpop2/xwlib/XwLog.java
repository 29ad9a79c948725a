/*
 * Static logging front end. The two- and three-argument methods write to logcat only while
 * m_bDebug is set. The overloads that take a Context also append the line to a daily file on
 * external storage while m_bFileLog is set. Both switches and LOG_PATH are public static fields
 * shared by every caller, so they must be set before logging starts.
 */
package com.melvivan.oldjpop2.xwlib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.TimeZone;

public class XwLog {

	public static boolean m_bDebug = false;
	public static boolean m_bFileLog = false;
	public static String LOG_PATH = "";

	public static void v(String strTag, String strMessage) {
		if (m_bDebug) Log.v(strTag, strMessage);
	}

	public static void d(String strTag, String strMessage) {
		if (m_bDebug) Log.d(strTag, strMessage);
	}

	public static void i(String strTag, String strMessage) {
		if (m_bDebug) Log.i(strTag, strMessage);
	}

	public static void w(String strTag, String strMessage) {
		if (m_bDebug) Log.w(strTag, strMessage);
	}

	public static void e(String strTag, String strMessage) {
		if (m_bDebug) Log.e(strTag, strMessage);
	}

	/**
	 * a has no logcat level of its own and logs at debug level here.
	 */
	public static void a(String strTag, String strMessage) {
		if (m_bDebug) Log.d(strTag, strMessage);
	}

	public static void v(String strTag, String strMessage, Throwable t) {
		if (m_bDebug) Log.v(strTag, strMessage, t);
	}

	public static void d(String strTag, String strMessage, Throwable t) {
		if (m_bDebug) Log.d(strTag, strMessage, t);
	}

	public static void i(String strTag, String strMessage, Throwable t) {
		if (m_bDebug) Log.i(strTag, strMessage, t);
	}

	public static void w(String strTag, String strMessage, Throwable t) {
		if (m_bDebug) Log.w(strTag, strMessage, t);
	}

	public static void e(String strTag, String strMessage, Throwable t) {
		if (m_bDebug) Log.e(strTag, strMessage, t);
	}

	/**
	 * This overload logs at verbose level.
	 */
	public static void a(String strTag, String strMessage, Throwable t) {
		if (m_bDebug) Log.v(strTag, strMessage, t);
	}

	/**
	 * synchronized so lines from different threads are appended whole and one at a time. Any
	 * exception is caught and reported to logcat whatever m_bDebug says.
	 */
	public static synchronized void WriteLog(Context context, String type, String tag, String msg) {
		try {
			String extDir = Environment.getExternalStorageDirectory().getAbsolutePath(); // 외부 저장소
			Calendar calendar = Calendar.getInstance( TimeZone.getDefault() );
			String str = "";
			final String LOG_DIR = LOG_PATH;
			String logDir = extDir + "/" + LOG_DIR;
			File f0 = new File(logDir);
			// Nothing is written unless the LOG_PATH directory under external storage already
			// exists.
			if (!f0.exists()) return;
			logDir += "/" + context.getPackageName();
			File f1 = new File(logDir);
			// The per-package directory is created by the first call that finds it missing, and
			// that call writes nothing; later calls append.
			if (!f1.exists()) {
				f1.mkdir();
				return;
			}
			// One file per day, named from year, month and day; Calendar.MONTH counts from 0,
			// hence the +1.
			String strPathName = logDir + "/" + String.format("sp_%04d%02d%02d.log",
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE)
			);

			// Each line looks like "[d 14:05:09] {Tag} message": level letter, 24-hour time, tag
			// in braces, then the message.
			str += String.format("[%s %02d:%02d:%02d] {%s} ",
					type,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND),
					tag
			) + msg + "\n";

			File f = new File(strPathName);
			// Append mode keeps the earlier lines of the same day.
			FileOutputStream outputStream = new FileOutputStream(f, true);
			try {
				outputStream.write(str.getBytes(Charset.forName("utf8")));
			} finally {
				outputStream.close();
			}
		}catch (Exception e){
			Log.e("XwLog", "WriteLog exception : " + e.getMessage());
		}
	}

	public static void v(Context context, String strTag, String strMessage) {
		if (m_bDebug) Log.v(strTag, strMessage);
		if (m_bFileLog) WriteLog(context, "v", strTag, strMessage);
	}

	public static void d(Context context, String strTag, String strMessage) {
		if (m_bDebug) Log.d(strTag, strMessage);
		if (m_bFileLog) WriteLog(context, "d", strTag, strMessage);
	}

	public static void i(Context context, String strTag, String strMessage) {
		if (m_bDebug) Log.i(strTag, strMessage);
		if (m_bFileLog) WriteLog(context, "i", strTag, strMessage);
	}

	public static void w(Context context, String strTag, String strMessage) {
		if (m_bDebug) Log.w(strTag, strMessage);
		if (m_bFileLog) WriteLog(context, "w", strTag, strMessage);
	}

	public static void e(Context context, String strTag, String strMessage) {
		if (m_bDebug) Log.e(strTag, strMessage);
		if (m_bFileLog) WriteLog(context, "e", strTag, strMessage);
	}

	public static void a(Context context, String strTag, String strMessage) {
		if (m_bDebug) Log.d(strTag, strMessage);
		if (m_bFileLog) WriteLog(context, "a", strTag, strMessage);
	}

}
