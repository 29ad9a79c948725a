/*
 * Static helpers the app calls from anywhere: time checks, Base64 and two matched text ciphers,
 * launching browsers, the store, share sheets and player screens, package checks, the hourly
 * background job, temp-file paths, version and device details, JSON field reads, alert dialogs,
 * network state and URL splitting. All members are static, and the only static fields are
 * constants. Each method works on its arguments plus Android system services reached through the
 * given Context. Each encodeN must be paired with its decodeN, because each pair has its own key
 * and its own MyLib step. checkJobSchedule, getJobInfo and isPending share job id 1212, so the
 * periodic job is registered once.
 */
package com.melvivan.oldjpop2.data;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.activity.PlayActivity;
import com.melvivan.oldjpop2.activity.PlayActivity2;
import com.melvivan.oldjpop2.db.DbPlayInfo;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.net.HitTask;
import com.melvivan.oldjpop2.system.AppService;
import com.melvivan.oldjpop2.system.HbJobService;
import com.melvivan.oldjpop2.system.MyLib;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

// time, b64, crypto, json, file,
public class Global {
    public static final String TAG = "Global";

    /**
     * The context is not read, and the method returns true on every call.
     */
    public static boolean isValidApp(Context context) {
        return true;
    }

    /**
     * Wall-clock epoch milliseconds. isExpired and sendLiveHit read the time through this method.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The default zone changes the Calendar's fields but not getTimeInMillis. The result is
     * therefore epoch milliseconds, the same value getCurrentTime gives at that moment.
     */
    public static long getLocalTime() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(timeZone);
        return cal.getTimeInMillis();
    }

    /**
     * True once at least t2 milliseconds have passed since t1, measured against getCurrentTime;
     * the context is not read. Example: t1 = 1,000 and t2 = 500 at now = 1,500 gives 500 >= 500,
     * so it is expired; at 1,499 it is not.
     */
    public static boolean isExpired(Context context, long t1, long t2) {
        long time = getCurrentTime();
        return (time-t1 >= t2);
    }

    /**
     * Same test against a time the caller supplies, which lets one reading of the clock be reused
     * across several checks.
     */
    public static boolean isExpired(long time, long t1, long t2) {
        return (time-t1 >= t2);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // base64 encode/decode
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String base64Encode(byte[] s) {
        // Base64.DEFAULT wraps long output into lines and ends with a newline, so the returned
        // text can contain line breaks.
        return new String(Base64.encode(s, Base64.DEFAULT));
    }
    public static byte[] base64Decode(String s) {
        // Throws IllegalArgumentException on malformed input. decode1 and decode2 catch it and
        // turn it into an empty result.
        return Base64.decode(s, Base64.DEFAULT);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // crypto
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String AES_KEY1 = "YnXFfAgiWAieSFdarpVqMmFu8GHxop7pW5UAwsy/E6K=";
    /**
     * Key text for the second pair, used by encode2 and decode2 in the same way.
     */
    private static final String AES_KEY2 = "Sur7gPSvthUPrn411iLU3M6AsGeM2DMhExbbtLssfqK=";

    /**
     * Public names for the two cipher pairs: encodeText and decodeText use key 1, and the ...2
     * forms use key 2. Text must be decoded with the wrapper of the same number.
     */
    public static String encodeText(String key) {
        return encode1(key);
    }
    public static String encodeText2(String key) {
        return encode2(key);
    }
    public static String decodeText(String s) {
        return decode1(s);
    }
    public static String decodeText2(String s) {
        return decode2(s);
    }

    /**
     * MyLib.encode1 first turns the text into bytes, AES256Cipher then encrypts them with the
     * decoded key 1, and Base64 makes the result text. Empty input returns empty without
     * encrypting, and any exception in the chain also yields empty, so a caller cannot tell a
     * failure from empty input. A null key throws NullPointerException at the length check, before
     * the try.
     */
    public static String encode1(String key) {
        if (key.length() == 0) return "";
        try {
            byte[] b = MyLib.encode1(key);
            b = AES256Cipher.AES_Encode(b, MyLib.decode6(AES_KEY1));
            return base64Encode(b);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Same chain as encode1, with MyLib.encode2 and key 2.
     */
    public static String encode2(String key) {
        if (key.length() == 0) return "";
        try {
            byte[] b = MyLib.encode2(key);
            b = AES256Cipher.AES_Encode(b, MyLib.decode6(AES_KEY2));
            return base64Encode(b);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Undoes encode1 in the reverse order: Base64 decode, AES decrypt with key 1, MyLib.decode1,
     * then read as UTF-8. Bad Base64, the wrong key or any other exception returns empty.
     */
    public static String decode1(String s) {
        if (s.length() == 0) return "";
        try {
            byte[] b = Global.base64Decode(s);
            b = AES256Cipher.AES_Decode(b, MyLib.decode6(AES_KEY1));
            b = MyLib.decode1(b);
            return new String(b, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Undoes encode2 in the same reverse order, using key 2 and MyLib.decode2.
     */
    public static String decode2(String s) {
        if (s.length() == 0) return "";
        try {
            byte[] b = Global.base64Decode(s);
            b = AES256Cipher.AES_Decode(b, MyLib.decode6(AES_KEY2));
            b = MyLib.decode2(b);
            return new String(b, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean openUrl(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context such as a service.
        // Any exception, for example no app to handle the URL, returns false.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception ee) {
        }
        return false;
    }
    public static boolean openDirectoryIntent(final Context context, String path) {
        Uri selectedUri = Uri.parse(path);
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        openFileIntent.setDataAndType(selectedUri, "file/*");
        if (openFileIntent.resolveActivityInfo(context.getPackageManager(), 0) != null)
        {
            context.startActivity(Intent.createChooser(openFileIntent, "다운로드 폴더"));
            return true;
        }
        return false;
    }

    /**
     * First tries a specific browser activity, taken from getPreferredBrowserActivity or else from
     * the system's default resolution. It starts that activity through its package's launch
     * intent, changed to ACTION_VIEW with the browsable category, that component and the URL. If
     * no browser is found, the package has no launch intent, or the start throws, a plain
     * ACTION_VIEW intent is tried instead. The result is true on every path.
     */
    public static boolean openDefaultBrowser(Context context, String url)
    {
        try {
            ActivityInfo info = getPreferredBrowserActivity(context, url);
            if (info == null) {
                info = getResolvedBrowserActivity(context, url);
            }
            Uri uri = Uri.parse(url);
            if (info != null && info.packageName != null && info.name != null) {
                PackageManager pm = context.getPackageManager();
                // The launch intent is used as the base. When it is null, the block is skipped and
                // the plain fallback below runs.
                Intent intent = pm.getLaunchIntentForPackage(info.packageName);

                ComponentName com = new ComponentName(info.packageName, info.name);
                if (intent != null) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(com);
                    intent.setData(uri);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // Reached only when the specific start did not return. An exception here is swallowed.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
        return true;
    }
    /**
     * Returns the activity the system would pick for a VIEW of this URL with MATCH_DEFAULT_ONLY.
     * When nothing resolves, resolveActivity returns null and the .activityInfo access throws,
     * which the catch turns into null. With several handlers and no default set, the result can be
     * the system's chooser activity rather than a browser.
     */
    public static ActivityInfo getResolvedBrowserActivity(Context context, final String url)    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            PackageManager pm = context.getPackageManager();
            ActivityInfo activityInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;

            String packageName = activityInfo.packageName;
            if (packageName == null)
                return null;

            return activityInfo;
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Queries every activity that can VIEW the URL as BROWSABLE and picks in two passes. The first
     * pass takes the first match for the packages array, in the array's order. The second pass
     * takes the first result whose class name contains "Browser", matched case-sensitively. An
     * empty query or no match gives null. Example: if the results hold a browser app named
     * "XBrowser" and the second listed package, the listed package wins because the fixed list is
     * checked first.
     */
    public static ActivityInfo getPreferredBrowserActivity(Context context, final String url) {
        final String chromePackage = "com.android.chrome";
        final String stockPackage = "com.android.browser";

        String[] packages = new String[]{chromePackage, stockPackage};
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));

            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            if (infos != null && infos.size() > 0) {
                // The package list is the outer loop, so the list's order sets the priority, not
                // the order the query returns.
                for (int k=0; k<packages.length; k++) {
                    for (ResolveInfo info : infos) {
                        if (info.activityInfo.applicationInfo.packageName.equals(packages[k])) {
                            return info.activityInfo;
                        }
                    }
                }
                for (ResolveInfo info : infos) {
                    ActivityInfo activityInfo = info.activityInfo;
                    String pkgName = activityInfo.applicationInfo.packageName;
                    String name = activityInfo.name;
                    if (name.contains("Browser")){
                        try {
                            // The ComponentName constructor throws only for a null package or
                            // class name. A throw here moves on to the next entry.
                            new ComponentName(pkgName, name);
                            return info.activityInfo;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
    public static boolean openMarketUrl(Context context, String marketUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception ee) {
        }
        return false;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void sendToKakaoTalk(Context context) {
        // The share text is the share_msg string, a CRLF, and the store link for this app's
        // package id.
        String text = context.getResources().getString(R.string.share_msg);
        text += "\r\n";
        text += "https://play.google.com/store/apps/details?id=";
        text += "com.melvivan.oldjpop2";
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            // setPackage limits delivery to that one package. When it is not installed,
            // startActivity throws ActivityNotFoundException and the toast below is shown instead.
            sendIntent.setPackage(Const.PACKAGE_KAKAO_TALK); // package
            sendIntent.setType("text/plain");
            context.startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.kakaotalk_not_install), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same text as sendToKakaoTalk, offered through the system chooser with the app name as
     * subject and title. There is no try here, so an exception from startActivity reaches the
     * caller.
     */
    public static void openShareActivity(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String text = context.getResources().getString(R.string.share_msg);
        text += "\r\n";
        text += "https://play.google.com/store/apps/details?id=";
        text += "com.melvivan.oldjpop2";

        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sendIntent,  context.getResources().getString(R.string.share_chooser)));
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isInstalledPackage(Context context, String pkgname) {
        // Only NameNotFoundException is caught, so other errors propagate to the caller.
        // checkYoutube uses isPackageInstalled instead.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
    /**
     * Returns true at once when the Const.PACKAGE_YOUTUBE package is present. Otherwise it shows a
     * non-cancelable dialog and returns false immediately, without waiting for a choice. Install
     * opens that package's store page through openMarketUrl, and Cancel only closes the dialog.
     * The context must be able to host a dialog, which means an Activity.
     */
    public static boolean checkYoutube(final Context context) {
        if (Global.isPackageInstalled(context, Const.PACKAGE_YOUTUBE) == false) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(R.string.youtube_install);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.msg_notice));
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.btn_install),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.dismiss();
                            Global.openMarketUrl(context, "market://details?id=" + Const.PACKAGE_YOUTUBE);
                        }
                    });

            alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return false;
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static void initApp(Context context) {
        // The temp directory is created first, so getTempFilePath paths have a folder to live in.
        // The topic subscription uses a fixed name, and the token returned by getToken is
        // discarded.
        Global.makeTempDir(context);
        FirebaseMessaging.getInstance().subscribeToTopic("DA570");
        FirebaseInstanceId.getInstance().getToken();
    }

    public static boolean isPackageInstalled(Context context, String pkgname) {
        PackageInfo pkgInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            // API 33 (TIRAMISU) and later take the PackageInfoFlags overload, and older releases
            // use the int-flag form. Any exception, including NameNotFoundException, counts as not
            // installed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)	{
                pkgInfo = pm.getPackageInfo(pkgname, PackageManager.PackageInfoFlags.of(0));
            } else {
                pkgInfo = pm.getPackageInfo(pkgname, 0);
            }
            if (pkgInfo == null)
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void openPlayActivity(Activity activity, TbLinkArray oLinkArray, int idx) {
        // The stored player-type preference chooses the screen. A value matching neither
        // PLAYER_TYPE1 nor PLAYER_TYPE2 opens nothing.
        int play_type = AppPrefs.readPlayerType(activity);
        if (play_type == Const.PLAYER_TYPE1)
            PlayActivity.openActivity(activity, oLinkArray, idx);
        else if (play_type == Const.PLAYER_TYPE2)
            PlayActivity2.openActivity(activity, oLinkArray, idx);
    }
    public static void openPopupAnimation(Activity activity) {
        // Call this right after startActivity so the slide replaces the default transition; the
        // new screen comes in from the right.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    public static void closePopupAnimation(Activity activity) {
        // Call this right after finish. It reverses the opening slide.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static String getString(Context context, int stringId) {
        return context.getResources().getString(stringId);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void deleteFile(String path) {
        // Deletes only when the path exists. The result of delete is ignored and exceptions are
        // swallowed, so a failed delete is silent. A directory is removed only when it is empty,
        // as File.delete requires.
        try {
            File file = new File(path);
            if (file.exists()) file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Same as the path form. A null file throws inside the try and is swallowed.
     */
    public static void deleteFile(File file) {
        try {
            if (file.exists()) file.delete();
        } catch (Exception e) {
        }
    }

    public static boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static JobInfo getJobInfo(Context context) {
        // Builds the job for HbJobService under id 1212, the id checkJobSchedule looks up through
        // isPending. It runs every 3,600,000 ms (one hour) on any network. setPersisted keeps it
        // across reboots, which needs the RECEIVE_BOOT_COMPLETED permission.
        ComponentName serviceName = new ComponentName(context, HbJobService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches set the same network type, period and persistence; only the order of
            // the setter calls differs.
            return new JobInfo.Builder(1212, serviceName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .setPeriodic(3600000L)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
        } else {
            return new JobInfo.Builder(1212, serviceName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(3600000L)
                    .setPersisted(true)
                    .build();
        }
    }

    public static void checkJobSchedule(Context context) {
        // JobScheduler exists only from LOLLIPOP on, so older releases skip scheduling entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // Scheduling an id that is already pending would replace that job. Returning here keeps
        // one hourly job instead of resetting it on every call.
        if (isPending(context, 1212)) return;
        JobInfo jobInfo = getJobInfo(context);
        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int num = scheduler.getAllPendingJobs().size();
        // Scheduling is also skipped when this app already has 100 or more pending jobs.
        if (num < 100) {
            scheduler.schedule(jobInfo);
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void cancelJobSchedule(Context context, int id) {
        // Pass 1212 to stop the hourly job. An id with no job does nothing.
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(id);
    }

    public static void makeTempDir(Context context) {
        // Creates the temp folder under the app's internal files directory when it is missing.
        // mkdir makes only this last level, and its result is ignored. initApp runs this before
        // any file is written to a getTempFilePath path.
        String path = context.getFilesDir().getPath() + "/" + Const.DIR_TEMP;
        File f = new File(path);
        if (f.isDirectory() == false) {
            f.mkdir();
        }
    }

    public static String getTempFileDir(Context context) {
        // This is the same path makeTempDir creates, with no trailing slash.
        return context.getFilesDir().getPath() + "/" + Const.DIR_TEMP;
    }

    /**
     * Example: name "a.mp3" gives <filesDir>/<DIR_TEMP>/a.mp3. The name is appended without any
     * check, so a name containing "/" points into subfolders.
     */
    public static String getTempFilePath(Context context, String strName) {
        String path = getTempFileDir(context);
        path = path + "/" + strName;
        return path;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // job scheduler
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isPending(Context context, int id) {
        // getAllPendingJobs lists only this app's jobs. The loop stops at the first job whose id
        // matches.
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        boolean isPending = false;
        for (JobInfo info : jobs) {
            if (id == info.getId()) {
                isPending = true;
                break;
            }
        }
        return isPending;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // app / android version
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getAppVersionName(Context context) {
        // Reads this app's own package info, and returns empty on any failure.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }
    public static int getAppVersionNo(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This is the int versionCode field. Any failure returns 0.
            return pInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
    public static int getAndroidVersionCode() {
        return Build.VERSION.SDK_INT;
    }
    public static String getAndroidVersionName() {
        return Build.VERSION.RELEASE;
    }
    /**
     * The login reply's ad type (sp_type, sp_ext) as its Const.ADTYPE_* value; ADTYPE_NOAD when it
     * is empty, not a number or no known type.
     */
    public static int parseAdTypeString(String value) {
        try {
            // trim lets padded values such as " 2 " parse. A null value throws inside the try, and
            // that case falls through to ADTYPE_NOAD.
            int type = Integer.parseInt(value.trim());
            switch (type) {
                case Const.ADTYPE_NOAD: case Const.ADTYPE_ADMOB: case Const.ADTYPE_STARTAPP: case Const.ADTYPE_INMOBI:
                case Const.ADTYPE_UNITY: case Const.ADTYPE_APPNEXT: case Const.ADTYPE_MIX:
                    return type;
            }
        } catch (Exception e) {
        }
        return Const.ADTYPE_NOAD;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // json
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static int getJSONIntValue(JSONObject json, String name) {
        // Returns 0 for a missing key, a JSON null, or a value getInt cannot read as a number, so
        // a stored 0 looks the same as these cases. getInt also accepts numeric strings and drops
        // the fraction: "3.9" gives 3.
        try {
            if (json.has(name) && json.isNull(name) == false)
                return json.getInt(name);
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }
    public static String getJSONStringValue(JSONObject json, String name) {
        // getString converts values that are not strings, so a stored 5 comes back as "5". A
        // missing key or a JSON null gives empty.
        try {
            if (json.has(name) && json.isNull(name) == false)
                return json.getString(name);
        } catch (Exception e) {
            return "";
        }
        return "";
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void showAlertDialog(Context context, String title, String text) {
        // The title is set only when it is non-empty, so a null or "" title gives a dialog with
        // just the message. No buttons are added, and the builder's cancelable default is left
        // unchanged.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0)
            alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(text);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    public static void showCommAlertDialog(Context context) {
        // The title is a fixed string, and the message is the err_comm resource.
        showAlertDialog(context, "알림", context.getResources().getText(R.string.err_comm).toString());
    }
    public static void showNetworkAlertDialog(Context context) {
        // The title is a fixed string, and the message is the err_network resource.
        showAlertDialog(context, "알림", context.getResources().getText(R.string.err_network).toString());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ip, device id, mac address
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getDeviceId(Context context) {
        // ANDROID_ID, with null mapped to empty so callers can concatenate it. From API 26 on, the
        // value differs per app signing key and user.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) androidId = "";
        return androidId;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getIPAddress(boolean isIPv4) {
        // Returns the first non-loopback address of the requested family, searching all interfaces
        // in enumeration order. A colon in the text marks IPv6. For IPv6 the scope after '%' is
        // cut off and the hex is upper-cased: "fe80::1%wlan0" becomes "FE80::1". If nothing is
        // found or enumeration throws, the result is empty.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4Addr = sAddr.indexOf(':') < 0;
                        if (isIPv4) {
                            if (isIPv4Addr)
                                return sAddr;
                        } else {
                            if (!isIPv4Addr) {
                                int delim = sAddr.indexOf('%'); // drop ip6 scope suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }
    /**
     * With a name given, only the interface of that name is checked, compared case-insensitively.
     * With null, the first listed interface decides the result. A null hardware address returns
     * empty at once, without trying further interfaces.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // Drops the trailing colon. An empty address array leaves the string empty.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }
    public static String getMacAddr(Context context) {
        // Tries eth0, then wlan0, then WifiManager, and the first non-empty result wins. If the
        // WifiManager step throws, the empty string left by the wlan0 attempt is returned.
        String macAddr = "";
        macAddr = Global.getMACAddress("eth0");
        if (macAddr.length() > 0) return macAddr;
        macAddr = Global.getMACAddress("wlan0");
        if (macAddr.length() > 0) return macAddr;
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            macAddr = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
        }
        return macAddr;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // etc
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isNetworkConnected(Context context) {
        // Counts as connected only when Wi-Fi or mobile reports isConnected. Other transport types
        // are not queried, and any exception counts as offline.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        // Only the Wi-Fi network is checked. A missing Wi-Fi entry or an exception gives false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi == null) return false;
            if (wifi.isConnected()) return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static String getLanguageCode(Context context) {
        // Upper-cases with the same locale, so ko_KR gives "KO".
        Locale lcl = context.getResources().getConfiguration().locale;
        return lcl.getLanguage().toUpperCase(lcl);
    }

    public static String getCountryCode(Context context) {
        // For ko_KR this gives "KR". A locale with no country gives empty.
        Locale lcl = context.getResources().getConfiguration().locale;
        return lcl.getCountry().toUpperCase(lcl);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // phone model
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getPhoneModel() {
        return Build.MODEL;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isRooting() {
        // Checks only these four fixed paths and returns true on the first one that exists.
        final String[] PATHS = {
                "/system/bin/su",
                "/system/xbin/su",
                "/system/app/SuperUser.apk",
                "/data/data/com.noshufou.android.su"
        };
        for (String file : PATHS) {
            if (new File(file).exists())
                return true;
        }
        return false;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // live hit
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void sendLiveHit(Context context, int nHitType, int nAppLinkId) {
        // Below LOLLIPOP the hit goes through AppService, and on later releases through HitTask.
        // Both calls take (link id, hit type), the reverse of this method's parameter order.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppService.sendLiveHit(context, nAppLinkId, nHitType);
        } else {
            HitTask.sendLiveHit(context, nAppLinkId, nHitType);
        }
        // The send time is stored after the dispatch call returns, whatever that call's outcome.
        DbPlayInfo.setSendTime(context, nAppLinkId, Global.getCurrentTime());
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // url util
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getEncodingUrl(final String url) {
        int idx = url.lastIndexOf('/');
        if (idx < 0) return url;

        String fname = url.substring(idx + 1, url.length());
        String path = url.substring(0, idx);
        String new_url = url;
        try {
            // URLEncoder writes a space as '+', which a path does not read back as a space.
            fname = URLEncoder.encode(fname, "utf-8").replace("+", "%20");
            new_url = path + "/" + fname;
        } catch (Exception e) {
            return url;
        }
        return new_url;
    }
    public static String getFileNameFromUrl(final String url) {
        // Returns the text after the last '/'. It is empty when there is no slash or the URL ends
        // with one, and a query string stays attached.
        int idx = url.lastIndexOf('/');
        if (idx < 0) return "";
        return url.substring(idx + 1, url.length());
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isVisibleListViewPosition(ListView view, int position) {
        // AbsListView reports -1 when no row is placed, and with no child views last is first
        // minus one. The first two checks catch both cases. Example: with rows 4 to 9 visible,
        // position 9 gives true and 10 gives false.
        final int pstFirst  = view.getFirstVisiblePosition();
        final int pstLast   = view.getLastVisiblePosition();
        if (pstFirst < 0 || pstLast < 0)					return false;
        if (pstFirst > pstLast)								return false;
        if (position < pstFirst || position > pstLast)		return false;
        return true;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
