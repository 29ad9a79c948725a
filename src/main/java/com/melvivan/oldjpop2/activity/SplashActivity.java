/*
 * Runs the startup screen: it checks the device, asks the server for version and settings, loads
 * the content list, optionally shows a start interstitial, then opens MainActivity exactly once.
 * onCreate posts a delayed splash message and sends the login request, whose reply reaches
 * handleVersionResponse through cmdHandler. The reply can stop the flow with an update dialog, or
 * it starts initAds and LoadListTask in parallel. A set of boolean flags shared by the handler,
 * the ad callbacks, the permission result and the list task decides when openHome may run.
 * openHome also needs the list load, the minimum delay and any permission request to be finished.
 */
package com.melvivan.oldjpop2.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.FirebaseApp;
import com.rdev.adfactory.AdsMgr;
import com.rdev.adfactory.AdsMobile;
import com.rdev.adfactory.Builder;
import com.rdev.adfactory.etc.EnumAdsState;
import com.rdev.adfactory.listener.InterstitialAdsListener;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AdPrefs;
import com.melvivan.oldjpop2.data.AppConfig;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.db.DbFavorite;
import com.melvivan.oldjpop2.db.DbGroup;
import com.melvivan.oldjpop2.db.DbLink;
import com.melvivan.oldjpop2.db.DbSpc;
import com.melvivan.oldjpop2.db.TbGroup;
import com.melvivan.oldjpop2.db.TbGroupArray;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.db.TbSpc;
import com.melvivan.oldjpop2.db.TbSpcArray;
import com.melvivan.oldjpop2.net.HttpTask;
import com.melvivan.oldjpop2.net.HttpTaskMgr;
import com.melvivan.oldjpop2.system.MyApp;
import com.melvivan.oldjpop2.ui.WaitDialogMgr;
import com.melvivan.oldjpop2.xwlib.XwLog;
import com.melvivan.oldjpop2.xwlib.XwNet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Request code for the permission request made from the ad initialization callback;
     * onRequestPermissionsResult handles only this code.
     */
    private static final int REQUEST_NEED_ADS_PERMISSION_CODE = 1001;

    HttpTaskMgr httpTaskMgr;
    WaitDialogMgr waitDialogMgr;
    ImageView splashImage;

    /**
     * Set once the version reply is accepted, or once the optional update dialog is cancelled; the
     * handler and the splash tap open home only after this.
     */
    boolean configLoaded = false;
    boolean delayElapsed = false;
    /**
     * Once true, openHome returns at once and the delayed interstitial fallback does nothing, so
     * MainActivity is started at most once.
     */
    boolean homeOpened = false;
    /**
     * True while a start interstitial is being loaded or shown; back presses are ignored and the
     * timed handler will not open home during this.
     */
    boolean popupShowing = false;
    /**
     * True once the ad step is over: it failed, was skipped, or the interstitial loaded. openHome
     * itself does not read it; only the handler and the splash tap do.
     */
    boolean adSkipped = false;
    /**
     * Set while an update dialog is up, so a loaded interstitial is not shown over it.
     */
    boolean updateDialogShown = false;
    /**
     * Stays true until the first splash message is handled, which keeps openHome from running
     * during the minimum display time.
     */
    boolean splashDelayActive = true;
    /**
     * Holds openHome back between requestPermission and onRequestPermissionsResult.
     */
    boolean permissionRequested = false;

    /**
     * Interstitial manager from loadPopupAd; openHome destroys it and sets it to null after
     * MainActivity starts.
     */
    private AdsMgr m_mgrAdsPopup = null;

    public TbLinkArray m_arLink = new TbLinkArray();
    public TbGroupArray m_arGroup = new TbGroupArray();
    TbSpcArray spcList = new TbSpcArray();
    /**
     * Set only when a new list was downloaded and parsed; LoadListTask then resets the database
     * from the parsed arrays instead of reading the stored ones.
     */
    boolean listUpdated = false;
    /**
     * Set when LoadListTask finishes, whether or not it succeeded; openHome will not proceed until
     * then.
     */
    boolean listLoadDone = false;
    String listJson = "";
    /**
     * Key from the list's "ukey" field; it is saved to preferences only after the whole list
     * parses, and it is sent with the next list request.
     */
    String listUpdateKey = "";

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onBackPressed() {
        // Back is ignored while an interstitial is pending so the ad flow cannot be cut off
        // halfway.
        if (popupShowing) {
            return;
        }
        // Marking home as opened and dropping the pending splash message stops openHome from
        // starting MainActivity after the user has left.
        homeOpened = true;
        splashHandler.removeMessages(0);
        super.onBackPressed();
    }

    Handler splashHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // This message is sent twice: 2000 ms after onCreate and 1000 ms after the list task
            // ends. The second send acts as a retry once the list is ready. Example: the ad closes
            // at 1.5 s, so openHome returns because of the delay; the list finishes at 3 s, and
            // the message at 4 s opens home.
            splashDelayActive = false;
            if (configLoaded && adSkipped && !popupShowing) {
                openHome();
            } else {
                delayElapsed = true;
            }
        }
    };

    View.OnClickListener splashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivSplash) {
                // A tap can end the splash early only after the config is loaded and the ad step
                // is done. openHome still waits for the minimum delay and the list load.
                if (configLoaded) {
                    if (adSkipped && !popupShowing) {
                        openHome();
                    }
                } else {
                    delayElapsed = true;
                }
            }
        }
    };

    InterstitialAdsListener interstitialListener = new InterstitialAdsListener() {
        @Override
        public void onInterstitialCauly() {
            // Fallback: if home has not opened 10 seconds after this callback, the close path runs
            // anyway, so the splash cannot hang on this ad.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!homeOpened) {
                        onInterstitialClose();
                    }
                }
            }, 10000);
        }

        @Override
        public void onInterstitialClose() {
            Log.d("SplashActivity",  "onInterstitialClose: ");
            popupShowing = false;
            // Records when the popup was last closed, unlike the reset to 0 used on the skip
            // paths.
            AdPrefs.writeLastPopupTime(SplashActivity.this, Global.getCurrentTime());
            openHome();
        }

        @Override
        public void onInterstitialFailToLoad(@NotNull String errMsg) {
            Log.d("SplashActivity",  "onInterstitialFailToLoad: ");
            // On failure the splash goes straight on toward home; openHome still applies its own
            // gates.
            popupShowing = false;
            openHome();
            adSkipped = true;
        }

        @Override
        public void onInterstitialFailToShow(@NonNull String errMsg) {
            Log.d("SplashActivity",  "onInterstitialFailToShow: ");
            popupShowing = false;
            openHome();
            adSkipped = true;
        }

        @Override
        public void onInterstitialLoaded(String adsPlatform) {
            Log.d("SplashActivity",  "onInterstitialLoaded: ");
            // The ad is shown only if no update dialog is up and the user has not moved on.
            // adSkipped is set in either case so the timed handler may proceed.
            if (!updateDialogShown && !homeOpened) {
                showInterstitialAd();
            }
            adSkipped = true;
        }

        @Override
        public void onInterstitialOpend() {
            Log.d("SplashActivity",  "onInterstitialOpend: ");
        }
    };

    HttpTask.OnCmdHandler cmdHandler = new HttpTask.OnCmdHandler() {
        @Override
        public void cmdHandler(HttpTask task, int param, String dataStr) {
            // Only the login command is expected here; its reply carries the version and settings
            // handled below.
            if (param == HttpTask.CMD_LOGIN) {
                handleVersionResponse(dataStr);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Keeps the screen on while the splash waits for the network and the ad.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");

        FirebaseApp.initializeApp(this);
        Global.initApp(this);
        // On an unsupported device the activity finishes before any network request, ad setup or
        // timer is started.
        if (!Global.isValidApp(this)) {
            finish();
            Toast.makeText(this, getResources().getString(R.string.not_supported_device), Toast.LENGTH_LONG).show();
            return;
        }
        // Resets the last popup time so the start interstitial is not held back by an earlier
        // session's timing.
        AdPrefs.writeLastPopupTime(SplashActivity.this, 0);
        httpTaskMgr = new HttpTaskMgr(this);
        waitDialogMgr = new WaitDialogMgr();

        splashImage = findViewById(R.id.ivSplash);
        splashImage.setOnClickListener(splashClickListener);
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Starts the review-popup clock only on the first run, when nothing has been stored yet.
        if(AppPrefs.readLastReviewPopupTime(SplashActivity.this) == 0){
            AppPrefs.writeLastReviewPopupTime(SplashActivity.this, Global.getCurrentTime());
        }
        // Minimum display time: until this message is handled, splashDelayActive blocks openHome.
        splashHandler.sendEmptyMessageDelayed(0, 2000);
        sendDeviceInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private static final int MY_PERMISSIONS_REQUEST_WRITE_CONTACTS = 1;

    /**
     * Downloads an update APK in the background and, on success, starts the installer and closes
     * the splash.
     */
    class UpdateTask extends AsyncTask<String, Void, Boolean> {
        String url;
        String filePath;

        @Override
        protected Boolean doInBackground(String... params) {
            url = params[0];
            filePath = params[1];
            return XwNet.httpDownloadFile(url, filePath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On Android N and later, a file URI cannot be passed to another app, so a
            // FileProvider content URI with a read grant is used; older versions get a plain file
            // URI with the APK MIME type.
            if (result) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri uri = FileProvider.getUriForFile(SplashActivity.this, "com.melvivan.oldjpop2", new File(filePath));
                    intent.setData(uri);
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
                finish();
            } else {
                // The exit button of this dialog finishes the activity, so a failed download ends
                // startup.
                showErrorDialog("\uc5c5\ub370\uc774\ud2b8 \ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.");
            }
        }
    }

    void startApkDownload() {
        if (!isUpdateSupported()) {
            return;
        }
        String marketUrl = AppPrefs.readMarketUrl(this);
        String filePath = marketUrl;
        // The local file name is the part of the market URL after the last slash. Example:
        // ".../app.apk" gives "app.apk"; with no slash, lastIndexOf returns -1 and the whole
        // string is used.
        int index = filePath.lastIndexOf('/');
        filePath = filePath.substring(index + 1, filePath.length());
        filePath = Global.getTempFilePath(this, filePath);
        File deleteFile = new File(filePath);
        // Any earlier copy is removed so the download does not mix with an old file.
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
        UpdateTask task = new UpdateTask();
        task.execute(marketUrl, filePath);
    }

    /**
     * Fetches the list on a worker thread, updates or reads the local database, then signals the
     * splash handler on the UI thread.
     */
    public class LoadListTask extends AsyncTask<Void, Void, Boolean> {
        public LoadListTask(Context context) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String key = AppPrefs.readListUpdateKey(SplashActivity.this);
            String data = HttpTask.cmdGetList(SplashActivity.this, key);
            boolean ret = true;
            // With no server reply, the task returns false without loading the database, leaving
            // the in-memory lists empty.
            if (data == null) {
                ret = false;
            }
            if (ret) {
                // The stored database is still read when the download or parse fails, because
                // listUpdated stays false; only a successful new list goes through the reset path.
                ret = downloadAndApplyList(data);
                if (listUpdated) {
                    reloadListFromDb();
                } else {
                    loadListFromDb();
                }
            }
            return ret;
        }

        protected void onPostExecute(final Boolean result) {
            // The result is ignored: the splash proceeds whether or not the list loaded, and the
            // delayed message gives openHome another chance.
            listLoadDone = true;
            splashHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Rebuilds all three arrays from the database, marks favorites on the links, then publishes
     * them to MyApp for the rest of the app.
     */
    void loadListFromDb() {
        MyApp app = (MyApp) getApplication();
        m_arGroup.clear();
        spcList.clear();
        m_arLink.clear();
        DbLink.getLinkAll(this, m_arLink);
        DbGroup.getGroupAll(this, m_arGroup);
        DbSpc.getSpcAll(this, spcList);
        DbFavorite.readFavorite(this, m_arLink);
        app.setMainLink(m_arLink);
        app.setMainGroup(m_arGroup);
        app.setMainSpc(spcList);
    }

    /**
     * Hands the freshly parsed arrays to the database reset calls, applies favorites, then
     * replaces the icon and link strings with Global.decodeText2 results before publishing them to
     * MyApp.
     */
    void reloadListFromDb() {
        MyApp app = (MyApp) getApplication();
        DbGroup.resetGroup(this, m_arGroup);
        DbSpc.resetSpc(this, spcList);
        DbLink.resetLink(this, m_arLink);
        DbFavorite.readFavorite(this, m_arLink);
        for (int i = 0; i < m_arLink.size(); i++) {
            m_arLink.get(i).m_strIcon = Global.decodeText2(m_arLink.get(i).m_strIcon);
            m_arLink.get(i).m_strLink = Global.decodeText2(m_arLink.get(i).m_strLink);
        }
        app.setMainLink(m_arLink);
        app.setMainGroup(m_arGroup);
        app.setMainSpc(spcList);
    }

    /**
     * The arrays are cleared on the UI thread before the task fills them on its worker thread.
     */
    void startListLoad() {
        m_arLink.clear();
        m_arGroup.clear();
        spcList.clear();
        LoadListTask loadListTask = new LoadListTask(this);
        loadListTask.execute();
    }

    /**
     * Non-cancelable dialog whose only button finishes the activity; used for failures that end
     * startup.
     */
    void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Forced update: the only choices are to update or to exit, and startup does not continue from
     * here.
     */
    void showLowVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.low_version_msg));
        builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With the download update type, the APK is fetched in place; otherwise the market
                // URL is opened and the splash finishes.
                if (AppPrefs.readUpdateType(SplashActivity.this) == Const.UPDATETYPE_DOWNLOAD) {
                    startApkDownload();
                } else {
                    Global.openUrl(SplashActivity.this, AppPrefs.readMarketUrl(SplashActivity.this));
                    finish();
                }
            }
        });
        builder.setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Optional update prompt, rate-limited per version. It is shown when allUpdate is set, when
     * this version was not prompted before, or when the last prompt is over a week old; otherwise
     * startup continues directly.
     */
    void showNewVersionDialog(int versionNo, boolean allUpdate) {
        int popupVersionNo = AppPrefs.readLastNewVersionPopup(this);
        long popupTime = AppPrefs.readLastNewVersionPopupTime(this);
        long currentTime = Global.getLocalTime();
        // 7 * 24 * 3600000 = 604,800,000 ms, one week, which still fits in an int before being
        // widened against the long time.
        if (allUpdate || popupVersionNo != versionNo || popupTime < (currentTime - 7 * 24 * 3600000)) {
            // The version and time are saved before the dialog appears, so the prompt counts as
            // shown even if the app is closed from it.
            AppPrefs.writeLastNewVersionPopup(this, versionNo);
            AppPrefs.writeLastNewVersionPopupTime(this, currentTime);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.new_version_msg));
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling does the same work as the no-prompt branch and also clears
                    // updateDialogShown, so a later interstitial may be shown.
                    configLoaded = true;
                    initAds();
                    updateDialogShown = false;
                    startListLoad();
                }
            });
            builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (AppPrefs.readUpdateType(SplashActivity.this) == Const.UPDATETYPE_DOWNLOAD) {
                        startApkDownload();
                    } else {
                        Global.openUrl(SplashActivity.this, AppPrefs.readMarketUrl(SplashActivity.this));
                        finish();
                    }
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            configLoaded = true;
            initAds();
            startListLoad();
        }
    }

    boolean isUpdateSupported() {
        return true;
    }

    /**
     * Parses the login reply, saves the settings to preferences, then picks forced update,
     * optional update or normal startup. Any JSON or parse error ends in the err_comm dialog.
     */
    void handleVersionResponse(String dataStr) {
        try {
            // A null or empty reply is treated as a network failure, which ends startup through
            // the exit dialog.
            if (dataStr == null || dataStr.length() == 0) {
                showErrorDialog(getResources().getString(R.string.err_network));
                return;
            }
            JSONObject jsonObject = new JSONObject(dataStr);
            int resCode = jsonObject.getInt("res_code");
            String resMsg = jsonObject.getString("res_msg");
            // A nonzero result code shows the server's own message and stops.
            if (resCode != 0) {
                showErrorDialog(resMsg);
                return;
            }
            String userKey = jsonObject.getString("user_key");
            int versionCode = jsonObject.getInt("app_ver_code");
            String versionName = jsonObject.getString("app_ver_name");
            int lowVerCode = jsonObject.getInt("min_ver_code");
            // These reads discard their values, but a missing key or non-numeric field still
            // throws and sends the whole reply to the err_comm dialog.
            jsonObject.getInt("first_login");
            String marketUrl = jsonObject.getString("market_url");
            int runMode = jsonObject.getInt("rmode");
            boolean hitSend = (jsonObject.getInt("hit_send") == 1);
            String adTypeStr = jsonObject.getString("sp_type");
            jsonObject.getInt("sp_sptype");
            String adExtStr = jsonObject.getString("sp_ext");
            jsonObject.getString("sp_am_id");
            jsonObject.getString("sp_am_ban1");
            jsonObject.getString("sp_am_ban2");
            jsonObject.getString("sp_am_pop1");
            jsonObject.getString("sp_am_pop2");
            jsonObject.getString("sp_am_pop3");
            jsonObject.getString("sp_am_nat1");
            jsonObject.getString("sp_am_nat2");
            jsonObject.getString("sp_an_pop1");
            jsonObject.getString("sp_an_pop2");
            jsonObject.getString("sp_ba_gkey1");
            jsonObject.getString("sp_po_gkey1");
            boolean allUpdate = (jsonObject.getInt("allup") == 1);
            boolean reviewPopup = (jsonObject.getInt("review") == 1);
            int userType = jsonObject.getInt("utype");
            int updateType = jsonObject.getInt("update_type");
            int defaultPlayerType = jsonObject.getInt("dpmode");
            boolean useGroup = (jsonObject.getInt("group") == 1);
            Global.parseAdTypeString(adTypeStr);

            Global.parseAdTypeString(adExtStr);

            String val1 = jsonObject.getString("val1");
            // The user key is stored only after Global.decodeText; initAds later reads it back.
            AppPrefs.writeUserKey(this, Global.decodeText(userKey));

            AppPrefs.writeAppVersionCode(this, versionCode);
            AppPrefs.writeAppVersionName(this, versionName);
            AppPrefs.writeMarketUrl(this, marketUrl);
            AppPrefs.writeUserType(this, userType);
            AppPrefs.writeUpdateType(this, updateType);
            AppPrefs.writeUseGroup(this, useGroup);
            AdPrefs.writeRunMode(this, runMode);
            AppPrefs.writeHitSend(this, hitSend);
            AppPrefs.writeEnableReviewPopup(this, reviewPopup);
            AppPrefs.writeTubeUrl(this, val1);
            AppPrefs.writeDefaultPlayerType(this, defaultPlayerType);

            // Example: installed 10, minimum 12, latest 14 gives the forced dialog; installed 12
            // gives the optional dialog; installed 14 goes straight to ads and the list.
            if (Global.getAppVersionNo(this) < lowVerCode) {
                showLowVersionDialog();
                updateDialogShown = true;
                return;
            }else if (Global.getAppVersionNo(this) < versionCode) {
                showNewVersionDialog(versionCode, allUpdate);
                updateDialogShown = true;
                return;
            } else {
                initAds();
                startListLoad();
            }
        } catch (Exception e) {
            Log.e("SplashActivity", "version exception : " + dataStr);
            showErrorDialog(getResources().getString(R.string.err_comm));
            return;
        }
        // Reached only on the normal-start branch; the dialog branches return early and set
        // configLoaded through their own handlers.
        configLoaded = true;
    }

    /**
     * Sends the device details with the login command; the reply comes back through cmdHandler to
     * handleVersionResponse.
     */
    void sendDeviceInfo() {
        HttpTask task = httpTaskMgr.createTask(HttpTask.CMD_LOGIN, cmdHandler);
        task.addParam("user_id", Global.encodeText(Global.getDeviceId(this)));
        task.addParam("mac", Global.getMacAddr(this));
        task.addParam("lang", Global.getLanguageCode(this));
        task.addParam("country", Global.getCountryCode(this));
        task.addParam("os_ver", Global.getAndroidVersionCode());
        task.addParam("model", Global.getPhoneModel());
        task.execute();
    }

    /**
     * Runs on the list task's worker thread. It returns true with no change when the server
     * reports no update, downloads and unzips a new list otherwise, and parses it into the arrays.
     * listUpdated is set only after a full success.
     */
    boolean downloadAndApplyList(String dataStr) {
        String msg = "", url = "";
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            int resCode = jsonObject.getInt("res_code");
            msg = jsonObject.getString("res_msg");
            int update = -1;
            if (resCode == 0) {
                update = jsonObject.getInt("update");
                // An update value of 0 means the stored database is current; true is returned
                // without setting listUpdated, so the task reads the database.
                if(update == 0){
                    return true;
                }
                url = jsonObject.getString("list_url"); // 다운주소
            } else {
                return false;
            }
        } catch (Exception e) {
            msg = getResources().getString(R.string.err_comm);
            return false;
        }
        String filePath = Global.getTempFilePath(this, "rlist");
        // A leftover temp file is removed before downloading over it.
        Global.deleteFile(filePath);
        if (!XwNet.httpDownloadFile(url, filePath)) {
            return false;
        }
        String sbuffer = null;
        try {
            InputStream fileStream = new FileInputStream(filePath);
            ZipInputStream zipStream = new ZipInputStream(fileStream);
            StringBuffer buffer = new StringBuffer();
            char[] read = new char[1024];
            // Only the first zip entry is read; an archive with no entries counts as a failure.
            ZipEntry entry = zipStream.getNextEntry();
            if (entry == null) {
                zipStream.close();
                Global.deleteFile(filePath);
                return false;
            }
            InputStreamReader isr = new InputStreamReader(zipStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            while (true) {
                int count = bufferedReader.read(read);
                // Reads 1024-character chunks until the reader reports end of stream, decoding the
                // entry as UTF-8.
                if (count <= 0) {
                    break;
                }
                buffer.append(read, 0, count);
            }
            bufferedReader.close();
            sbuffer = buffer.toString();
        } catch (Exception e) {
            Global.deleteFile(filePath);
            return false;
        }
        // The temp file is deleted on every path once its text is read.
        Global.deleteFile(filePath);
        listJson = sbuffer;
        if (!parseAndStoreList(sbuffer)) {
            return false;
        }
        listUpdated = true;
        return true;
    }

    /**
     * Sets up the ad SDK with the stored user key and app version. Its callback decides whether to
     * request permissions, load the start interstitial or go straight home.
     */
    private void initAds(){
        String userKey = AppPrefs.readUserKey(this);
        RequestConfiguration.Builder configurationBuilder = new RequestConfiguration.Builder();
        RequestConfiguration configuration = configurationBuilder.build();

        AdsMobile.INSTANCE.initialized(
                new AdsMobile.SettingBuilder(this)
                        .addHomeUrl(AppConfig.XW_INTEGRATION_ADS_URL)
                        .addAppKey("YOUR_APP_KEY")
                        .addUserKey(userKey)
                        .addAppVersion(Global.getAppVersionNo(this))
                        .addAdmobConfiguration(configuration)
                        .addGoogleAdsId(userKey)
                        .addFilterUnity(AdPrefs.readDenyUnityPermissionCount(this) >= 2)
                        .setInitializedCallback(new AdsMobile.OnAdsMobileInitialized() {
                            @Override
                            public void  onAdsMobileAdsInitializedListener(@NonNull EnumAdsState state, @Nullable Set<String> permissions) {
                                // On success, any listed permission not yet granted is requested
                                // first. The flow then continues in onRequestPermissionsResult
                                // rather than here.
                                if(state == EnumAdsState.SUCCESS){
                                    ArrayList<String> permissionList = new ArrayList<>();

                                    if(permissions != null){
                                        for(String p : permissions){
                                            if(ContextCompat.checkSelfPermission(getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED){
                                                permissionList.add(p);
                                            }
                                        }

                                        if(!permissionList.isEmpty() && permissionList.size() != 0){
                                            requestPermission(permissionList);
                                            return;
                                        }

                                        // 시작 쨉업 - interstitial
                                        if(AdsMobile.INSTANCE.getSpLocation() == Const.STARTPOPUP_SPLASH){
                                            // The start interstitial is loaded only when the SDK
                                            // reports the splash location; otherwise the ad step
                                            // is skipped.
                                            popupShowing = true;
                                            AdPrefs.writeLastPopupTime(SplashActivity.this, 0);
                                            loadPopupAd();
                                        }else{
                                            popupShowing = false;
                                            adSkipped = true;
                                            openHome();
                                        }

                                        return;
                                    }

                                    // 시작 쨉업 - interstitial
                                    popupShowing = true;
                                    // With a null permission set, the interstitial is loaded
                                    // without checking the splash location.
                                    AdPrefs.writeLastPopupTime(SplashActivity.this, 0);
                                    loadPopupAd();

                                }else{
                                    // 광고 로드가 실패된 경우
                                    popupShowing = false;
                                    adSkipped = true;
                                    AdPrefs.writeLastPopupTime(SplashActivity.this, 0);
                                    openHome();
                                }
                            }
                        }));

    }

    private void loadPopupAd() {
        Builder builder = new Builder(this)
                .addXwLogMode(false)
                .addAdsPopupListener(interstitialListener);

        // The listener passed in the builder receives all load, show and close events for this
        // interstitial.
        m_mgrAdsPopup = AdsMobile.INSTANCE.getAdsMgr(builder);

        // 광고 매니져가 null 이거나 ArrayList Empty
        if (m_mgrAdsPopup == null || AdsMobile.INSTANCE.getStartPopupData().isEmpty()) {
            popupShowing = false;
            adSkipped = true;
            AdPrefs.writeLastPopupTime(this, 0);
            openHome();
            return;
        }

        // The result arrives later through interstitialListener, which shows the ad or moves on
        // toward home.
        m_mgrAdsPopup.loadInterstitial(AdsMobile.INSTANCE.getStartPopupData());
        popupShowing = true;
    }

    /**
     * Parses the list JSON into groups, spc rows and links. It keeps groups and links only within
     * the app's version range and saves the update key only when every part parses.
     */
    boolean parseAndStoreList(String dataStr) {
        listUpdateKey = "";
        m_arGroup.clear();
        spcList.clear();
        m_arLink.clear();
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            int appVersionNo = Global.getAppVersionNo(this);

            listUpdateKey = jsonObject.getString("ukey");

            JSONArray arGroup = jsonObject.getJSONArray("grp");

            for (int i = 0; i < arGroup.length(); i++) {

                JSONObject item = arGroup.getJSONObject(i);

                TbGroup group = new TbGroup();

                int appMin = item.getInt("min");
                int appMax = item.getInt("max");

                // A max of 0 or less means no upper bound. Example: app version 15 with min 10 and
                // max 0 is kept; with max 12 it is dropped.
                if (appMin <= appVersionNo && (appMax <= 0 || appVersionNo <= appMax)) {
                    group.m_nId = item.getInt("id");
                    group.m_strName = item.getString("name");
                    group.m_strSortKey = item.getString("skey");
                    group.m_nMediaType = item.getInt("mtype");
                    group.m_nShowMode = item.getInt("smode");
                    m_arGroup.add(group);
                }
            }

            JSONArray spcArray = jsonObject.getJSONArray("spc");

            for (int i = 0; i < spcArray.length(); i++) {

                JSONObject item = spcArray.getJSONObject(i);

                TbSpc spc = new TbSpc();

                spc.m_nSpcId = item.getInt("id");
                spc.m_nAppLinkId = item.getInt("ad");
                spc.m_nLinkId = item.getInt("ld");
                spc.m_nSpcType = item.getInt("st");
                spc.m_nRank = item.getInt("rk");

                // Spc rows have no version filter and are kept as received.
                spcList.add(spc);
            }

            JSONArray arLink = jsonObject.getJSONArray("list");

            for (int i = 0; i < arLink.length(); i++) {

                JSONObject item = arLink.getJSONObject(i);

                TbLink link = new TbLink();

                int appMin = item.getInt("min");
                int appMax = item.getInt("max");

                if (appMin <= appVersionNo && (appMax <= 0 || appVersionNo <= appMax)) {
                    link.m_nAppLinkId = item.getInt("id");
                    link.m_nGroupId = item.getInt("grp");
                    link.m_nLinkId = item.getInt("ld");
                    link.m_strIcon = item.getString("icon"); // decode under 2
                    link.m_strTitle = item.getString("title");
                    link.m_nMediaType = item.getInt("mtype");
                    link.m_nPlayType = item.getInt("ptype");
                    link.m_nSortType = item.getInt("stype");
                    link.m_strLink = item.getString("link"); // decode under 2
                    link.m_strTime = item.getString("time");
                    link.m_nScore = item.getInt("score");
                    link.m_nMin = item.getInt("min");
                    link.m_nMax = item.getInt("max");
                    link.m_nCheckMode = item.getInt("cmode");
                    // A lower-case copy of the title is stored alongside the original.
                    link.m_strLowerTitle = link.m_strTitle.toLowerCase();
                    String groupName = m_arGroup.getName(link.m_nGroupId);
                    // A link is kept only when m_arGroup gives a non-empty name for its group id,
                    // so the link carries its group name.
                    if (!groupName.isEmpty()) {
                        link.m_strGroupName = groupName;
                        m_arLink.add(link);
                    }
                }
            }

        } catch (Exception e) {
            XwLog.e("SplashActivity", "parseAndStoreList() exception : " + e.getMessage());
            // This runs on the worker thread, so the error dialog is posted to the UI thread.
            runOnUiThread(() -> Global.showAlertDialog(SplashActivity.this, "", getResources().getString(R.string.msg_receive_error)));
            return false;
        }
        AppPrefs.writeListUpdateKey(this, listUpdateKey);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        if(requestCode == REQUEST_NEED_ADS_PERMISSION_CODE){
            int granted = 0;
            for(int result : grantResults){
                if(result == PackageManager.PERMISSION_GRANTED){
                    granted++;
                }
            }

            // Cleared before openHome can be called below, otherwise its permission gate would
            // still hold.
            permissionRequested = false;

            if(granted == grantResults.length){
                if(AdsMobile.INSTANCE.getSpLocation() == Const.STARTPOPUP_SPLASH){
                    loadPopupAd();
                }else{
                    popupShowing = false;
                    AdPrefs.writeLastPopupTime(this, 0);
                    openHome();
                }
            }else{
                AdPrefs.writeDenyUnityPermissionCount(getApplicationContext(), AdPrefs.readDenyUnityPermissionCount(getApplicationContext()) + 1);
                finish();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 인터스테셜 광고 노출
    void showInterstitialAd() {
        if (m_mgrAdsPopup != null) {
            m_mgrAdsPopup.showInterstitial();
        }
    }

    private void requestPermission(ArrayList<String> neededPermissionListParam){
        // Copies the list into a String array of the same size for the request call.
        String[] neededPermissionArray = new String[neededPermissionListParam.size()];
        neededPermissionArray = neededPermissionListParam.toArray(neededPermissionArray);

        ActivityCompat.requestPermissions(SplashActivity.this, neededPermissionArray, REQUEST_NEED_ADS_PERMISSION_CODE);

        // Set after the request so openHome waits until the result arrives.
        permissionRequested = true;
    }

    /**
     * Called from many paths, it starts MainActivity only when the list is loaded, the minimum
     * delay is over, no permission request is pending and home was not already opened. Otherwise
     * it returns and relies on a later call.
     */
    private void openHome() {
        if (!listLoadDone) {
            return;
        }
        if (homeOpened) {
            return;
        }
        if (permissionRequested) {
            return;
        }
        if (splashDelayActive) {
            return;
        }

        // Drops any pending splash message so the handler does not act after the switch.
        splashHandler.removeMessages(0);
        homeOpened = true;
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        // The ad manager is released once home is shown so it does not outlive the splash.
        if (m_mgrAdsPopup != null) {
            m_mgrAdsPopup.onDestroy();
            m_mgrAdsPopup = null;
        }
        finish();
    }
}
