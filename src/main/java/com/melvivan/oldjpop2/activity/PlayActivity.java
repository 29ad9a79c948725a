/*
 * Plays a list of video links handed over through the application object, cueing one entry at a
 * time in an embedded YouTube player with the full list shown below it. openActivity may first
 * show a notice dialog, then launchPlayer stores the list in MyApp and starts this activity with a
 * START_POS extra. onCreate reads the list back and starts player initialization, and the success
 * callback cues that start position. From then on player callbacks drive playback: a loaded video
 * is played, its start time is recorded, and its end moves on through playNext, which follows the
 * repeat flag. A one-second handler timer sends a play hit once a video has run past a minute,
 * while deletions and error reports read and adjust the shared currentIndex.
 */
package com.melvivan.oldjpop2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.rdev.adfactory.AdsMgr;
import com.rdev.adfactory.AdsMobile;
import com.rdev.adfactory.Builder;
import com.rdev.adfactory.listener.BannerAdsListener;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AdPrefs;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.data.ResCode;
import com.melvivan.oldjpop2.db.DbPlayInfo;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.dialog.BaseDialog;
import com.melvivan.oldjpop2.dialog.TubeNoticeDialog;
import com.melvivan.oldjpop2.net.HttpTask;
import com.melvivan.oldjpop2.net.HttpTaskMgr;
import com.melvivan.oldjpop2.system.MyApp;
import com.melvivan.oldjpop2.ui.PlayLinkListAdapter;
import com.melvivan.oldjpop2.ui.WaitDialogMgr;

/**
 * Extends YouTubeBaseActivity because a YouTubePlayerView in the layout can only be initialized
 * inside that kind of activity.
 */
public class PlayActivity extends YouTubeBaseActivity {

    YouTubePlayerView playerView;
    ListView listView;
    PlayLinkListAdapter adapter;
    Button repeatButton;

    /**
     * Stays null until onInitializationSuccess, so every use of it has to cope with an
     * uninitialized player.
     */
    YouTubePlayer player;
    AlertDialog alertDialog;
    /**
     * Set to true only when initialization fails with SERVICE_VERSION_UPDATE_REQUIRED.
     */
    boolean updateRequired;

    /**
     * Filled in onCreate, and the adapter is built on this same list, so a row position is also an
     * index into it.
     */
    TbLinkArray playList = new TbLinkArray();
    /**
     * -1 means nothing is cued; playAt(START_POS) after player init relies on it differing from
     * every index.
     */
    int currentIndex = -1;
    boolean fullscreen = false;
    /**
     * Zero means the current video has not started yet; doTimer counts only while it is positive,
     * and each playAt or stopPlayback resets it.
     */
    long videoStartTime = 0;
    /**
     * Once true for the current cue, doTimer sends no further hit until playAt cues another item.
     */
    boolean hitSent = false;
    /**
     * Overwritten in onCreate from the value saved in AppPrefs.
     */
    boolean repeat = true;

    TimerHandler timerHandler;

    WaitDialogMgr waitDialog;
    HttpTaskMgr taskMgr;

    public static final String EXTRA_LINK = "LINK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        // Keeps the display awake for as long as this activity's window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        waitDialog = new WaitDialogMgr();
        taskMgr = new HttpTaskMgr(this);

        Intent intent = getIntent();

        // handler
        timerHandler = new TimerHandler();
        // Starts the one-second tick loop. Each doTimer call posts message 0 again, and
        // releasePlayer ends the loop by removing that message and nulling the handler.
        timerHandler.sendEmptyMessageDelayed(0, 1000);

        // get play list
        MyApp app = (MyApp)getApplication();
        // Reads the list that launchPlayer stored before starting this activity.
        app.getPlayLink(playList);
        playList.renumber();

        // player
        playerView = findViewById(R.id.vTube);
        // Initialization is asynchronous, so until initListener succeeds, taps on the list only
        // show the not-initialized toast.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", initListener);

        // back
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(clickListener);

        // repeat
        repeatButton = findViewById(R.id.btnRepeat);
        repeatButton.setOnClickListener(clickListener);
        // Must run after repeatButton is found, because applyRepeat sets that button's background;
        // it also writes the value back to prefs.
        applyRepeat(AppPrefs.readPlayRepeat(this));

        // list
        listView = findViewById(R.id.lvItem);
        adapter = new PlayLinkListAdapter(this, playList, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // adapter
        adapter.setOnDeleteClicked(deleteListener);
        // The link objects can carry selection flags from an earlier screen, so they are cleared
        // and no row is highlighted until playAt marks the cued one.
        for(int i=0; i<playList.size(); i++) {
            TbLink link = playList.get(i);
            link.m_bSelected = false;
        }

        // check ad active
        loadBannerAds();
    }

    AdsMgr adsMgr = null;

    /**
     * The banner container keeps its layout visibility until the ads callback either shows it on
     * load or hides it on failure.
     */
    private void loadBannerAds() {

        Builder adBuilder = new Builder(this)
                .addXwLogMode(false)
                .addAdsBannerListener(new BannerAdsListener() {
                    @Override
                    public void onBannerLoaded() {
                        ViewGroup bannerCon = findViewById(R.id.llBanner);
                        bannerCon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBannerFailToLoad(@NonNull String s) {
                        ViewGroup bannerCon = findViewById(R.id.llBanner);
                        bannerCon.setVisibility( View.GONE);
                    }

                });

        adsMgr = AdsMobile.INSTANCE.getAdsMgr(adBuilder);
        ViewGroup bannerCon = findViewById(R.id.llBanner);
        adsMgr.loadBanner(bannerCon, AdsMobile.INSTANCE.getETCBannerData());
    }

    PlayLinkListAdapter.OnDeleteClicked deleteListener = new PlayLinkListAdapter.OnDeleteClicked(){
        @Override
        public void onClick(int pos) {
            removeItem(pos);
        }
    };

    /**
     * Dispatches on the clicked view's id. btnSet and btnUnset send an error flag of 1 or 0 for
     * the cued link.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btnBack:
                    close();
                    break;
                case R.id.btnRepeat:
                    toggleRepeat();
                    break;
                case R.id.btnSet:
                    setErrorFlag();
                    break;
                case R.id.btnAuto:
                    autoPlay();
                    break;
                case R.id.btnUnset:
                    clearErrorFlag();
                    break;

            }
        }
    };

    /**
     * The row position is passed straight to playAt, which is valid because the adapter shows
     * playList in its own order.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            playAt(position);
        }
    };

    /**
     * Does nothing when Global.checkYoutube fails. If the notice popup is turned off in prefs it
     * launches at once; otherwise it launches only when the notice dialog returns RES_OK, and it
     * dismisses the dialog whatever the result.
     */
    public static void openActivity(Activity activity, TbLinkArray links, int pos) {

        if (!Global.checkYoutube(activity))
            return;

        boolean hideTubeNotice = AppPrefs.readHideTubeNoticePopup(activity);

        if (hideTubeNotice) {
            launchPlayer(activity, links, pos);
        }
        else {
            BaseDialog.OnDialogResult listener = new BaseDialog.OnDialogResult() {
                @Override
                public void onDialogResult(BaseDialog dialog, int nResCode, int nParam) {
                    if (nResCode == BaseDialog.RES_OK) {
                        launchPlayer(activity, links, pos);
                    }

                    dialog.dismiss();
                }
            };

            TubeNoticeDialog tDialog = new TubeNoticeDialog(activity);
            tDialog.setOnDialogResult(listener);
            tDialog.show();
        }
    }

    /**
     * The list is shared through MyApp and only the start index travels in the intent, under
     * START_POS, which onInitializationSuccess reads with a default of 0.
     */
    static void launchPlayer(Activity activity, TbLinkArray links, int pos) {
        Intent intent = new Intent(activity, PlayActivity.class);

        // store link to global
        MyApp app = (MyApp) activity.getApplication();
        app.setPlayLink(links);

        intent.putExtra("START_POS", pos);
        activity.startActivity(intent);
        Global.openPopupAnimation(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Any exception from the superclass while saving state is swallowed, so this call never
        // throws.
        try
        {
            super.onSaveInstanceState(outState);
        }
        catch(Exception ex)
        {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back leaves fullscreen and forces portrait instead of closing the
        // activity.
        if (fullscreen) {
            // Un-fullscreen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            player.setFullscreen(false);
        }
        else {
            close();
        }
    }

    void close() {
        finish();
        // Plays the closing transition that pairs with openPopupAnimation in launchPlayer.
        Global.closePopupAnimation(this);
    }

    @Override
    public void onDestroy() {
        // adsMgr is set only inside loadBannerAds, so each lifecycle hook checks it for null
        // first.
        if (adsMgr != null) adsMgr.onDestroy();
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adsMgr != null) adsMgr.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsMgr != null) adsMgr.onResume();
    }

    void releasePlayer() {
        // Stops the timer first; nulling the handler also keeps a tick that is already running
        // from posting another one.
        if (timerHandler != null) {
            timerHandler.removeMessages(0);
            timerHandler = null;
        }

        if (player != null) {
            try {
                // Pause and release happen only when the player reports that it is playing, and
                // any exception from the player is ignored.
                if (player.isPlaying()) {
                    player.pause();
                    player.release();
                }
            }
            catch(Exception ex) {
            }
        }

        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
                alertDialog = null;
            }
            catch(Exception ex) {
            }
        }
    }

    /**
     * The field is cleared even when dismiss throws, so the next dialog always starts from a null
     * field.
     */
    void dismissAlertDialog() {
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
            }
            catch(Exception ex) {}
            alertDialog = null;
        }
    }

    void showUpdateDialog() {
        // Only one alert is tracked in alertDialog, so any earlier one is closed before the new
        // one replaces it.
        dismissAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.youtube_update);
        builder.setTitle(getResources().getString(R.string.msg_notice));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.btn_update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Opens the store page for the package in Const.PACKAGE_YOUTUBE.
                Global.openMarketUrl(PlayActivity.this, "market://details?id=" + Const.PACKAGE_YOUTUBE);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asking for the index that is already current does nothing, and so does an out-of-range
     * position. cueVideo only loads the video; stateListener.onLoaded then starts it. For example,
     * with three items and currentIndex 1, tapping row 1 is ignored and tapping row 2 cues item 2.
     */
    void playAt(int pos) {
        if (currentIndex == pos)
            return;

        if (pos >= 0 && pos < playList.size()) {
            TbLink link = playList.get(pos);

            if (player == null) {
                Toast.makeText(this, getResources().getText(R.string.not_init_yplayer), Toast.LENGTH_LONG).show();
                return;
            }
            // currentIndex changes only after a successful cue, so the null-player return above
            // leaves the state as it was.
            player.cueVideo(link.m_strLink);
            currentIndex = pos;
            // Starts as true when today's play of this app link id is already recorded, so doTimer
            // will not send a second hit.
            hitSent = DbPlayInfo.isTodayPlay(this, link.m_nAppLinkId);
            videoStartTime = 0;

            // mark only the current item as selected
            for(int i=0; i<playList.size(); i++) {
                TbLink item = playList.get(i);

                if (i == pos)
                    item.m_bSelected = true;
                else
                    item.m_bSelected = false;
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when a video ends. With four items and currentIndex 3, repeat on gives (3+1) % 4 = 0
     * and wraps to the first item, while repeat off stops playback instead.
     */
    void playNext() {
        if (currentIndex < 0)
            return;

        // exit if repeat is false and current index are last
        if (!repeat && currentIndex == playList.size()-1) {
            stopPlayback();
            return;
        }

        if (playList.size() == 1) {
            // playAt ignores the index that is already current, so clear it to restart the video.
            currentIndex = -1;
            playAt(0);
        }
        else {
            int pos = (currentIndex +1) % playList.size();
            playAt(pos);

            // visible check
            boolean bVis = Global.isVisibleListViewPosition(listView, pos);
            if (!bVis) {
                listView.smoothScrollToPosition(pos);
            }
        }
    }

    /**
     * Leaves the video cued but paused. With currentIndex at -1, playNext and sendReport treat the
     * screen as idle, and playAt accepts any index again, including the old one.
     */
    void stopPlayback() {
        if (player==null)
            return;

        if (player.isPlaying()) {
            player.pause();
        }
        currentIndex = -1;
        videoStartTime = 0;
        hitSent = false;
    }

    void toggleRepeat() {
        applyRepeat(!repeat);
        Toast.makeText(PlayActivity.this, (repeat)?getResources().getString(R.string.set_repeat):getResources().getString(R.string.unset_repeat), Toast.LENGTH_LONG).show();
    }

    /**
     * Persists every change, including the initial value applied in onCreate.
     */
    void applyRepeat(boolean rep) {
        repeat = rep;
        AppPrefs.writePlayRepeat(this, repeat);
        if (repeat) {
            repeatButton.setBackgroundResource(R.drawable.btn_repeat_sel);
        }
        else {
            repeatButton.setBackgroundResource(R.drawable.btn_repeat);
        }
    }

    /**
     * Keeps currentIndex on the same entry where it can. With five items and currentIndex 3:
     * removing 1 gives 2; removing 3 leaves four items and cues index 3, the entry that moved into
     * that slot; removing 4 while 4 is current cues 4 % 4 = 0. Removing a later row leaves
     * currentIndex unchanged.
     */
    void removeItem(int pos) {
        if (pos < 0 || pos >= playList.size())
            return;

        playList.remove(pos);
        playList.renumber();
        adapter.notifyDataSetChanged();

        //----- update pos
        // close if all items are removed
        if (playList.size() == 0) {
            if (player != null)
                player.pause();
            currentIndex = -1;
            close();
            return;
        }

        // current pos check
        if (currentIndex >= 0 && currentIndex >= pos) {
            if (currentIndex > pos) {
                // just move to previous
                currentIndex--;
            }
            else {
                // stop player
                if (player != null)
                    player.pause();
                // Cleared before playAt so that its same-index check does not skip nextPos when it
                // equals the old index.
                currentIndex = -1;

                // turn to next
                int nextPos = pos % playList.size();
                playAt(nextPos);
            }
        }
    }

    void setErrorFlag() {
        sendReport(1);
    }

    void clearErrorFlag() {
        sendReport(0);
    }

    /**
     * Needs a cued item. The task id CMD_SET_ERROR must match the case in cmdHandler, which also
     * hides the wait dialog shown here.
     */
    void sendReport(int report) {
        // Without a cued item there is no link to report, so only a toast is shown.
        if (currentIndex < 0) {
            Toast.makeText(PlayActivity.this, "재생중이지 않습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        TbLink link = playList.get(currentIndex);

        HttpTask task = taskMgr.createTask(HttpTask.CMD_SET_ERROR, cmdHandler);
        // Reports by m_nLinkId, while play hits use m_nAppLinkId.
        task.addParam("link_id", link.m_nLinkId);
        task.addParam("error", report);
        task.execute();

        waitDialog.show(PlayActivity.this);
    }

    /**
     * Called when the CMD_SET_ERROR task finishes. A result that fails to parse, or has a non-zero
     * code, shows an alert; only code 0 counts as success.
     */
    void handleSetResult(String res) {
        waitDialog.hide();
        ResCode rc = ResCode.parse(res);

        if (rc == null || rc.m_nResCode != 0) {
            Global.showAlertDialog(this, "error", "net error");
            return;
        }

        Toast.makeText(PlayActivity.this, "set success!!!", Toast.LENGTH_LONG).show();
    }

     HttpTask.OnCmdHandler cmdHandler = new HttpTask.OnCmdHandler() {
         @Override
         public void cmdHandler(HttpTask task, int cmd, String result) {

             // Results for any other command are ignored.
             switch(cmd) {
                 case HttpTask.CMD_SET_ERROR:
                     handleSetResult(result);
                     break;
             }
         }
     };

    /**
     * Sends one hit after more than a minute of play. For example, a video started at time t
     * reaches delta 61000 at the tick near t + 61000, which is over 60000, so a hit is sent unless
     * isTodayPlay is already true when checked again at that moment.
     */
    private void doTimer() {
        if (currentIndex >= 0 && !hitSent && videoStartTime > 0) {
            long cTime = Global.getCurrentTime();
            int delta = (int)(cTime - videoStartTime);
            if (delta > (60 * 1000)) {
                TbLink link = playList.get(currentIndex);
                if (!DbPlayInfo.isTodayPlay(PlayActivity.this, link.m_nAppLinkId)) {
                    Global.sendLiveHit(PlayActivity.this, HttpTask.HIT_PLAY, link.m_nAppLinkId);
                }
                // Set even when the hit was skipped, so this check runs at most once per cue.
                hitSent = true;
            }
        }

        if (timerHandler != null) {
            // Posts the next tick only while the handler exists, which ends the loop after
            // releasePlayer.
            timerHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Static bridge through which TimerHandler calls doTimer on the activity that owns it.
     */
    static void onTimerTick(PlayActivity activity) {
        activity.doTimer();
    }

    void autoPlay() {

    }

    /**
     * Created in onCreate with no looper argument, so ticks run on the main thread and may touch
     * views and player state.
     */
    class TimerHandler extends Handler {
        public void handleMessage(Message msg)
        {
            PlayActivity.onTimerTick(PlayActivity.this);
        }
    }

    YouTubePlayer.OnInitializedListener initListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
            int userType = AppPrefs.readUserType(PlayActivity.this);
            int runMode = AdPrefs.readRunMode(PlayActivity.this);

            // Listeners are attached before playAt so onLoaded can start the first video.
            player = youTubePlayer;
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            player.setPlayerStateChangeListener(stateListener);
            player.setOnFullscreenListener(fullscreenListener);
            player.setPlaybackEventListener(playbackListener);
            // Because currentIndex is still -1 here, playAt's same-index check cannot reject the
            // start position.
            playAt(getIntent().getIntExtra("START_POS", 0));
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider,
                                            YouTubeInitializationResult result) {

            // This local shadows the field; the field is set explicitly below.
            boolean updateRequired = false;
            String msg = "";
            // INVALID_APPLICATION_SIGNATURE and unlisted results leave msg empty, so no toast is
            // shown for them.
            switch(result) {
                case INTERNAL_ERROR:
                    msg = "Youtube Internal Error!";
                    break;
                case UNKNOWN_ERROR:
                    msg = "Youtube Unknown Error!";
                    break;
                case INVALID_APPLICATION_SIGNATURE:
                    break;
                case SERVICE_MISSING:
                    msg = "Youtube service missing";
                    break;
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    updateRequired = true;
                    break;
                case SERVICE_DISABLED:
                    msg = "Youtube service disabled";
                    break;
                case SERVICE_INVALID:
                    msg = "Youtube service invalid";
                    break;
                case ERROR_CONNECTING_TO_SERVICE:
                    msg = "error connecting to service";
                    break;
                case CLIENT_LIBRARY_UPDATE_REQUIRED:
                    msg = "client library update required!";
                    break;
                default:
                    break;
            }

            // A required service update shows the update dialog instead of a toast.
            if (updateRequired) {
                PlayActivity.this.updateRequired = true;
                showUpdateDialog();
            }
            else {
                if (!msg.isEmpty()) {
                    Toast.makeText(PlayActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    // Starts cued videos and moves on to the next one when a video ends
    YouTubePlayer.PlayerStateChangeListener stateListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(String videoId) {
            // Every cue starts playing as soon as it has loaded, since cueVideo alone does not
            // start playback.
            player.play();
        }

        @Override
        public void onVideoStarted() {
            // Time is counted from the actual start of the video, so loading time does not count
            // toward the one-minute hit.
            videoStartTime = Global.getCurrentTime();
        }

        @Override
        public void onVideoEnded() {
            playNext();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
        }
    };

    YouTubePlayer.PlaybackEventListener playbackListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onBuffering(boolean isBuffering) {
        }

        @Override
        public void onSeekTo(int positionMillis) {
        }
    };

    /**
     * Keeps orientation in step with the player's fullscreen state, and requests a change only
     * when the requested orientation differs.
     */
    YouTubePlayer.OnFullscreenListener fullscreenListener = new YouTubePlayer.OnFullscreenListener() {
        @Override
        public void onFullscreen(boolean isFullscreen) {
            fullscreen = isFullscreen;

            // change orienation to (landscape)
            if (fullscreen) {
                int req = getRequestedOrientation();
                if (req != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else {
                // change orientation to portrait
                int req = getRequestedOrientation();
                if (req != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };
}
