/*
 * Plays a list of video links in an embedded TubePlayer2, with a control overlay, a playlist, a
 * banner ad and a sleep timer. openActivity checks that YouTube is present and may show a notice
 * first; startPlayActivity then stores the links in MyApp and launches the screen, and onCreate
 * reads them back, builds the player and list, and starts a one-second timer. Player callbacks in
 * YtEvent drive the seek bar, time labels and play button, and an ended video advances to the next
 * link. currentIndex, startTime and hitRecorded are shared by playLink, the timer and the state
 * callback so a play hit is sent once a link has played over a minute, unless DbPlayInfo shows it
 * already played today. Touching the player shows the controls, which fade out TIMEOUT after the
 * touch ends or the last control action.
 */
package com.melvivan.oldjpop2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.rdev.adfactory.AdsMgr;
import com.rdev.adfactory.AdsMobile;
import com.rdev.adfactory.Builder;
import com.rdev.adfactory.listener.BannerAdsListener;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.db.DbPlayInfo;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.dialog.BaseDialog;
import com.melvivan.oldjpop2.dialog.StopTimeDialog;
import com.melvivan.oldjpop2.dialog.TubeNoticeDialog;
import com.melvivan.oldjpop2.net.HttpTask;
import com.melvivan.oldjpop2.system.MyApp;
import com.melvivan.oldjpop2.system.StopTimeMgr;
import com.melvivan.oldjpop2.ui.PlayLinkListAdapter;
import com.melvivan.oldjpop2.ui.PlayerControlView;
import com.melvivan.oldjpop2.ui.TubePlayer2;

public class PlayActivity2 extends YouTubeBaseActivity {
    public static final String EXTRA_LINK = "LINK";
    /**
     * Intent extra carrying the playlist index to start with; the links themselves travel through
     * MyApp, not the intent.
     */
    public static final String EXTRA_START_POS = "START_POS";
    private static final String TAG = "PlayActivity2";
    /**
     * Which image the play button shows: PLAY is the play image (a tap starts playback), PAUSE the
     * pause image.
     */
    private static int PLAY_BUTTON_PLAY = 1;
    private static int PLAY_BUTTON_PAUSE = 2;
    AlertDialog alertDialog;
    FrameLayout container;
    TubePlayer2 tubePlayer;
    YtEvent ytEvent;
    PlayerControlView controlView;
    Button playButton;
    Button maxButton;
    TextView titleView;
    SeekBar positionBar;
    TextView currentTimeView;
    TextView durationView;
    ListView itemList;
    View appBar;
    PlayLinkListAdapter linkAdapter;
    /**
     * Filled from MyApp in onCreate and shared with the list adapter; currentIndex, removeLink and
     * the row callbacks all index into it.
     */
    TbLinkArray linkList = new TbLinkArray();
    /**
     * Index of the cued link, or -1 when nothing is cued; playNext and playPrevious do nothing and
     * the timer counts nothing while it is -1.
     */
    int currentIndex = -1;
    /**
     * Index cued once the player reports ready, and the row scrolled to on the first resume.
     */
    int startPosition = 0;
    boolean fullScreen = false;
    /**
     * Time of the latest playing event for the current link, 0 until one arrives; doTimer measures
     * the minute from here.
     */
    long startTime = 0;
    /**
     * True once the current link's hit has been sent, or when it needs none because it already
     * played today.
     */
    boolean hitRecorded = false;
    boolean loopEnabled = true;
    /**
     * Lets the list setup in onResume run only once, right after onCreate.
     */
    boolean firstResume = true;
    boolean controlsVisible = false;
    boolean touchActive = false;
    /**
     * True while the user drags the seek bar; player position updates and hiding the controls are
     * held off until release.
     */
    boolean seeking = false;
    /**
     * Image currently on the play button, compared with each state change so the background is
     * only reset when it differs.
     */
    int playButtonState = PLAY_BUTTON_PLAY;
    /**
     * True while the hide animation runs; the end callback reads it to decide whether to hide the
     * controls.
     */
    boolean animating = false;
    Animation hideAnimation;
    ControlHideHandler controlHideHandler = new ControlHideHandler();
    TimerHandler timerHandler;
    String currentTitle = "";
    AdsMgr adsMgr = null;
    View bannerView;

    StopTimeMgr stopTimeMgr;

    /**
     * Milliseconds of idle time before the controls start their hide animation.
     */
    private static final int TIMEOUT = 3000;

    /**
     * Handler created in onCreate on the main thread; each message runs one doTimer tick, and
     * doTimer queues the next, forming a one-second loop that releasePlayer ends.
     */
    class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            PlayActivity2.runTimerTick(PlayActivity2.this);
        }
    }

    private void doTimer() {
        if (currentIndex >= 0) {
            // startTime stays 0 until a playing event arrives, so the minute only counts after
            // playback starts. Each playing event restarts the count.
            if (!hitRecorded && startTime > 0) {
                final int TIME_LIMIT = 1000 * 60; //1分
                // Example: with startTime 100000 and the limit 60000, the hit goes out on the
                // first tick whose time exceeds 160000; a tick at exactly 160000 is not enough.
                int gap = (int) (Global.getCurrentTime() - startTime);
                if (gap > TIME_LIMIT) {
                    TbLink link = linkList.get(currentIndex);
                    // A link already recorded for today sends nothing, but hitRecorded is still
                    // set so the check does not repeat every second.
                    if (!DbPlayInfo.isTodayPlay(this, link.m_nAppLinkId)) {
                        Global.sendLiveHit(this, HttpTask.HIT_PLAY, link.m_nAppLinkId);
                    }
                    hitRecorded = true;
                }
            }
        }
        // Reschedules itself only while timerHandler exists; releasePlayer nulls it, which ends
        // the loop.
        if (timerHandler != null) {
            timerHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Loads a banner into llBanner through the ad library, hiding the layout on failure and
     * showing it once an ad loads. adsMgr is kept so onPause, onResume and onDestroy can forward
     * to it.
     */
    private void loadBannerAds() {
        Builder builder = new Builder(PlayActivity2.this)
                .addXwLogMode(false)
                .addAdsBannerListener(new BannerAdsListener() {
                    @Override
                    public void onBannerFailToLoad(@NonNull String s) {
                        ViewGroup llBanner = findViewById(R.id.llBanner);
                        llBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBannerLoaded() {
                        ViewGroup llBanner = findViewById(R.id.llBanner);
                        llBanner.setVisibility(View.VISIBLE);
                    }
                });

        adsMgr = AdsMobile.INSTANCE.getAdsMgr(builder);
        adsMgr.loadBanner(findViewById(R.id.llBanner), AdsMobile.INSTANCE.getETCBannerData());
    }

    /**
     * Entry point for other screens. Does nothing if the YouTube check fails; when the notice
     * popup has been turned off, starts right away, otherwise shows TubeNoticeDialog and leaves
     * the start to its result.
     */
    public static void openActivity(final Activity activity, final TbLinkArray links, final int startPos) {
        //第一步 檢查是否安裝youtube
        if (!Global.checkYoutube(activity)) {
            return;
        }

        //第二步 顯示注意事項
        if (AppPrefs.readHideTubeNoticePopup(activity)) {
            startPlayActivity(activity, links, startPos);
            return;
        }
        BaseDialog.OnDialogResult dialogResult = new BaseDialog.OnDialogResult() {
            @Override
            public void onDialogResult(BaseDialog sender, int result, int data) {
                // Only RES_OK starts playback. The dialog is dismissed either way.
                if (result == BaseDialog.RES_OK) {
                    startPlayActivity(activity, links, startPos);
                }
                sender.dismiss();
            }
        };
        TubeNoticeDialog dlg = new TubeNoticeDialog(activity);
        dlg.setOnDialogResult(dialogResult);
        dlg.show();
    }

    /**
     * Hands the link list over through MyApp rather than the intent; only the start index goes
     * into the extras, and onCreate reads both back.
     */
    static void startPlayActivity(final Activity activity, final TbLinkArray links, final int startPos) {
        Intent intent = new Intent(activity, PlayActivity2.class);
        ((MyApp) activity.getApplication()).setPlayLink(links);
        intent.putExtra(EXTRA_START_POS, startPos);
        activity.startActivity(intent);
        Global.openPopupAnimation(activity);
    }

    @Override
    public void onBackPressed() {
        // Back leaves full screen first; only a back press at normal size closes the screen.
        if (fullScreen) {
            setFullScreen(false);
        } else {
            closeActivity();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play2);

        // Keeps the display awake while this screen is in front, so video is not cut off by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();

        // The one-second timer starts before any link is cued; doTimer counts nothing until
        // currentIndex is set.
        timerHandler = new TimerHandler();
        timerHandler.sendEmptyMessageDelayed(0, 1000);

        MyApp app = (MyApp) getApplication();
        // Copies the links stored by startPlayActivity into linkList; renumber is run again after
        // every removal.
        app.getPlayLink(linkList);
        linkList.renumber();

        // Relies on the extras put by startPlayActivity; a missing key falls back to index 0.
        startPosition = intent.getExtras().getInt(EXTRA_START_POS, 0);

        // Creates tubePlayer and controlView, which setFullScreen, onPause and the click handlers
        // use; playback itself waits for the player-ready callback.
        initPlayer();

        appBar = findViewById(R.id.vAppBar);
        bannerView = findViewById(R.id.llBanner);

        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.control_hide);
        hideAnimation.setAnimationListener(animationListener);
        Button btn;
        btn = findViewById(R.id.btnBack);
        btn.setOnClickListener(clickListener);
        btn = findViewById(R.id.btnStopTimer);
        btn.setOnClickListener(clickListener);

        playButton = findViewById(R.id.btnControlPlay);
        playButton.setOnClickListener(clickListener);
        maxButton = findViewById(R.id.btnControlMax);
        maxButton.setOnClickListener(clickListener);
        titleView = findViewById(R.id.tvControlTitle);
        btn = findViewById(R.id.btnControlPrev);
        btn.setOnClickListener(clickListener);
        btn = findViewById(R.id.btnControlNext);
        btn.setOnClickListener(clickListener);
        appBar = findViewById(R.id.vAppBar);
        // 清單畫面
        itemList = findViewById(R.id.lvItem);
        // The adapter shares linkList, so removeLink and playLink only need notifyDataSetChanged
        // to refresh the rows.
        linkAdapter = new PlayLinkListAdapter(this, linkList, 0);

        itemList.setAdapter(linkAdapter);
        itemList.setOnItemClickListener(itemClickListener);
        linkAdapter.setOnDeleteClicked(deleteListener);

        // 清掉選擇
        for (int i = 0; i < linkList.size(); ++i) {
            TbLink link = linkList.get(i);
            link.m_bSelected = false;
        }

        // When the sleep timer expires it calls stopTimeListener, which stops playback and
        // finishes the screen.
        stopTimeMgr = new StopTimeMgr();
        stopTimeMgr.start(this, stopTimeListener);

        loadBannerAds();
    }

    @Override
    public void onDestroy() {
        if(adsMgr != null) {
            adsMgr.onDestroy();
        }

        if (stopTimeMgr != null) {
            stopTimeMgr.stop();
            stopTimeMgr = null;
        }

        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(adsMgr != null) {
            adsMgr.onPause();
        }

        // Pausing sets m_bPauseState, so playLink refuses to cue anything until onResume clears
        // it.
        tubePlayer.pause();
        m_bPauseState = true;
        super.onPause();
    }

    /**
     * True between onPause and onResume; checked by playLink.
     */
    private boolean m_bPauseState = false;
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume only, the adapter refresh picks up the selection flags cleared in
        // onCreate and the list scrolls to the start row.
        if (firstResume) {
            firstResume = false;
            itemList.requestFocusFromTouch();
            linkAdapter.notifyDataSetChanged();
            itemList.setSelection(startPosition);
        }


        if(adsMgr != null) {
            adsMgr.onResume();
        }

        m_bPauseState = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Any exception thrown while saving state is swallowed, so a failed save does not end the
        // screen.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    /**
     * Static bridge from TimerHandler to doTimer on the given activity.
     */
    static void runTimerTick(PlayActivity2 activity) {
        activity.doTimer();
    }

    /**
     * Splits seconds into h:mm:ss, or mm:ss under an hour. Example: 3725 gives hour 1, remain 125,
     * min 2, sec 5, so "1:02:05"; 125 gives "02:05".
     */
    String formatTime(int sec)
    {
        int hour = sec / 3600;
        int remain = sec - hour * 3600;
        int min = remain / 60;
        remain -= min * 60;
        sec = remain;
        if ( hour > 0 ) {
            return String.format("%d:%02d:%02d", hour, min, sec);
        } else {
            return String.format("%02d:%02d", min, sec);
        }
    }

    // Show or hide controls.
    void setControlsVisible(boolean visible)
    {
        if (visible) {
            controlView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the overlay's space in the layout, unlike the GONE set when it is
            // created.
            controlView.setVisibility(View.INVISIBLE);
        }
        // controlsVisible gates resetHideTimer, so hide timers are only restarted while the
        // controls are showing.
        controlsVisible = visible;
    }

    /**
     * Builds the player and its control overlay inside vgContainer, both filling it; the overlay
     * is added second so it sits on top. The player URL comes from AppPrefs, and an empty one only
     * raises a toast while init still runs.
     */
    void initPlayer() {
        ytEvent = new YtEvent();

        container = findViewById(R.id.vgContainer);

        tubePlayer = new TubePlayer2(this);
        String youtubeUrl = AppPrefs.readTubeUrl(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        if (youtubeUrl.length() == 0) {
            Toast.makeText(this, "unknown url...", Toast.LENGTH_LONG).show();
        }

        container.addView(tubePlayer, params);
        tubePlayer.setOnWebViewEvent(ytEvent);
        tubePlayer.init(this, youtubeUrl);

        tubePlayer.setClickable(true);
        // The touch listener only tracks down and release for the controls and returns false, so
        // the player still receives every touch.
        tubePlayer.setOnTouchListener(touchListener);

        controlView = new PlayerControlView(this);
        controlView.createView(this);
        container.addView(controlView, params);
        // Starts GONE; the first touch on the player makes it visible.
        controlView.setVisibility(View.GONE);

        positionBar = findViewById(R.id.sbPos);
        positionBar.setOnSeekBarChangeListener(seekBarListener);
        positionBar.getProgressDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);
        positionBar.getThumb().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);

        currentTimeView = findViewById(R.id.tvCurPos);
        durationView = findViewById(R.id.tvDuration);

        currentTimeView.setText("00:00");
        durationView.setText("00:00");
    }

    void toggleFullScreen() {
        // Each control action restarts the hide timer so the controls stay up for another TIMEOUT
        // after use.
        setFullScreen(!fullScreen);
        resetHideTimer();
    }

    void skipNext() {
        playNext();
        resetHideTimer();
    }

    // Switch the video between full screen and normal size
    public void setFullScreen(boolean full) {
        // params is the player's own LayoutParams object, changed in place and set on both the
        // player and the overlay so they stay the same size.
        final ViewGroup.LayoutParams params = tubePlayer.getLayoutParams();
        int smallHeight = (int) getResources().getDimension(R.dimen.player_height);

        if ( full ) {
            // 轉成橫式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // setFullScreenFlag takes true to clear the flag, so false here adds FLAG_FULLSCREEN
            // and hides the status bar.
            setFullScreenFlag(false);
            appBar.setVisibility(View.GONE);
            itemList.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams pa;
            // With the app bar, list and banner gone, the container grows to fill its parent.
            pa = container.getLayoutParams();
            pa.height = FrameLayout.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(pa);
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            maxButton.setBackgroundResource(R.drawable.cbar_fullscreen_exit);
        } else {
            // 恢復直式
            setFullScreenFlag(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            appBar.setVisibility(View.VISIBLE);
            itemList.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams pa;
            pa = container.getLayoutParams();
            // Back in portrait the container returns to the player_height dimension, and the
            // player, still MATCH_PARENT in height, fills it.
            pa.height = smallHeight;
            container.setLayoutParams(pa);
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            maxButton.setBackgroundResource(R.drawable.cbar_fullscreen_enter);
        }

        tubePlayer.setLayoutParams(params);
        controlView.setLayoutParams(params);
        // fullScreen is updated last; onBackPressed uses it to choose between leaving full screen
        // and closing.
        fullScreen = full;
    }

    // Clear (true) or set (false) FLAG_FULLSCREEN on the window
    void setFullScreenFlag(boolean flag) {
        if (flag) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * One listener for the app-bar and control buttons, dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    closeActivity();
                    break;

                case R.id.btnStopTimer:
                    showStopTimeDialog();
                    break;

                case R.id.btnControlPlay:
                    togglePlayPause();
                    break;

                case R.id.btnControlPrev:
                    skipPrevious();
                    break;

                case R.id.btnControlNext:
                    skipNext();
                    break;

                case R.id.btnControlMax:
                    toggleFullScreen();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a row plays that link unless it is already current.
            selectIndex(position);
        }
    };

    PlayLinkListAdapter.OnDeleteClicked deleteListener = new PlayLinkListAdapter.OnDeleteClicked() {
        @Override
        public void onClick(int pos) {
            // Delete buttons in the list rows report their row position here.
            removeLink(pos);
        }
    };

    /**
     * Pauses if playing and clears currentIndex, so next and previous stop working and the timer
     * stops counting until a row is picked again.
     */
    void stopPlayback() {
        if (tubePlayer == null) {
            return;
        }
        if (tubePlayer.isPlaying()) {
            tubePlayer.pause();
        }
        currentIndex = -1;
        startTime = 0;
        hitRecorded = false;
    }

    void togglePlayPause() {
        // Decides from the player's live state rather than playButtonState: a state shown with the
        // play image starts playback, any other pauses, so tapping after the video has ended calls
        // pause.
        if (toPlayButtonState(tubePlayer.getState()) == PLAY_BUTTON_PLAY) {
            tubePlayer.playTube();
        } else {
            tubePlayer.pause();
        }
        resetHideTimer();
    }

    void skipPrevious() {
        playPrevious();
        resetHideTimer();
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Also runs when updatePosition sets the progress, so the label follows both dragging
            // and playback.
            String text = formatTime(progress);
            currentTimeView.setText(text);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            resetHideTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            int pos = seekBar.getProgress();
            // The seek is sent to the player only on release, and the bar's value is in seconds
            // because setDuration sets its max to the duration.
            tubePlayer.seekTube(pos);
            resetHideTimer();
        }
    };

    /**
     * Any message starts the hide animation; 0 is the only message code used, so removeMessages(0)
     * cancels a pending hide.
     */
    class ControlHideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            hideControls();
        }
    }

    void setDuration(int sec) {
        // The bar's range is the duration in seconds, so progress maps one-to-one to seek seconds.
        positionBar.setMax(sec);

        String text = formatTime(sec);
        durationView.setText(text);
    }

    void updatePosition(int sec) {
        // Skipped while dragging so player ticks do not pull the thumb away from the user's
        // finger.
        if (seeking) {
            return;
        }
        positionBar.setProgress(sec);

        String text = formatTime(sec);
        currentTimeView.setText(text);
    }

    void selectIndex(int newIndex) {
        // Ignores the current index so a repeat tap does not cue the link again; callers that must
        // replay the same index either set currentIndex to -1 first (removeLink) or call playLink
        // directly (single-link next and previous).
        if (currentIndex == newIndex) {
            return;
        }
        playLink(newIndex);
    }

    /**
     * Callbacks from TubePlayer2; only onMsgPlayerReady switches to the UI thread, the others
     * update views in place.
     */
    class YtEvent extends TubePlayer2.YtOnWebViewEvent {
        @Override
        public void onMsgPlayerReady() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Playback begins only once the player is ready, at the index passed in the
                    // intent.
                    selectIndex(startPosition);
                }
            });
        }

        @Override
        public void onMsgPlayerStateChange(int state, int duration, int position) {
            int newButtonState = toPlayButtonState(state);
            // A playing event also refreshes the bar's range and position along with stamping
            // startTime.
            if (state == Const.PLAYERSTATE_PLAYING) {
                if (currentIndex >= 0) {
                    startTime = Global.getCurrentTime();
                }
                setDuration(duration);
                updatePosition(position);
            } else if (state == Const.PLAYERSTATE_ENDED) {
                // An ended video moves on through playNext, which wraps to the first link, or
                // stops on the last one when looping is off.
                playNext();
            }
            // Only a change of image touches the button; buffering followed by playing both map to
            // PAUSE and leave it alone.
            if (newButtonState != playButtonState) {
                if (newButtonState == PLAY_BUTTON_PLAY) {
                    playButton.setBackgroundResource(R.drawable.cbar_play);
                } else {
                    playButton.setBackgroundResource(R.drawable.cbar_pause);
                }
                playButtonState = newButtonState;
            }
        }

        @Override
        public void onMsgPlayerError(String message) {

        }

        @Override
        public void onMsgPosition(int second) {
            updatePosition(second);
        }

        @Override
        public void onMsgDuration(int second) {
            setDuration(second);
        }
    }

    void closeActivity() {
        // Finishes with the close animation that pairs with openPopupAnimation on entry.
        finish();
        Global.closePopupAnimation(this);
    }

    void releasePlayer() {
        // Removing the pending tick and dropping the handler ends the timer loop. Exceptions from
        // the player or dialog are swallowed so onDestroy still reaches super.
        if (timerHandler != null) {
            timerHandler.removeMessages(0);
            timerHandler = null;
        }
        if (tubePlayer != null) {
            try {
                tubePlayer.pause();
                tubePlayer.release();
                tubePlayer = null;
                ytEvent = null;
            } catch (Exception e) {
            }
        }
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
                alertDialog = null;
            } catch (Exception e) {
            }
        }
    }

    void removeLink(int pos) {
        // Out-of-range positions are ignored.
        if (pos < 0 || pos >= linkList.size()) {
            return;
        }
        linkList.remove(pos);
        linkList.renumber();
        linkAdapter.notifyDataSetChanged();

        // 檢查項目
        if (linkList.size() == 0) {
            // Removing the last link pauses playback and closes the screen.
            if (tubePlayer != null) {
                tubePlayer.pause();
            }
            currentIndex = -1;
            closeActivity();
            return;
        }
        // 調整目前索引
        if (currentIndex >= 0 && currentIndex >= pos) {
            if (currentIndex > pos) {
                --currentIndex;
            } else {
                if (tubePlayer != null) {
                    tubePlayer.pause();
                }
                currentIndex = -1;
                selectIndex(pos % linkList.size());
            }
        }
    }

    void playNext() {
        if (currentIndex < 0) {
            return;
        }
        // With looping off, the last link ends playback instead of wrapping.
        if (!loopEnabled) {
            if (currentIndex == linkList.size() - 1) {
                stopPlayback();
                return;
            }
        }
        // With one link, playLink(0) cues it again, since selectIndex would ignore the same index.
        if (linkList.size() == 1) {
            playLink(0);
        } else {
            int newIndex = (currentIndex + 1) % linkList.size();
            selectIndex(newIndex);
            if (!Global.isVisibleListViewPosition(itemList, newIndex)) {
                // Example with five links at index 4: (4 + 1) % 5 = 0, so the list wraps and jumps
                // straight to the top with setSelection instead of scrolling back through every
                // row.
                if (newIndex == 0) {
                    itemList.setSelection(newIndex);
                } else {
                    itemList.smoothScrollToPosition(newIndex);
                }
            }
        }
    }

    void playPrevious() {
        if (currentIndex < 0) {
            return;
        }
        if (linkList.size() == 1) {
            playLink(0);
        } else {
            // Adding size before subtracting keeps the value non-negative: at index 0 of five
            // links, (0 + 5 - 1) % 5 = 4, the last row, which is jumped to directly.
            int newIndex = (currentIndex + linkList.size() - 1) % linkList.size();
            selectIndex(newIndex);
            if (!Global.isVisibleListViewPosition(itemList, newIndex)) {
                if (newIndex == linkList.size() - 1) {
                    itemList.setSelection(newIndex);
                } else {
                    itemList.smoothScrollToPosition(newIndex);
                }
            }

        }
    }

    void resetHideTimer() {
        // Does nothing while a finger is on the player, since setTouchActive schedules the hide
        // when it lifts, or while the controls are hidden. Otherwise replaces any pending hide
        // with one TIMEOUT from now.
        if (touchActive) {
            return;
        }
        if (controlsVisible) {
            controlHideHandler.removeMessages(0);
            controlHideHandler.sendEmptyMessageDelayed(0, TIMEOUT);
        }
    }

    // Hide and gone control views
    void hideControls() {
        // While seeking no hide starts; onStopTrackingTouch then resets the timer to schedule it
        // again.
        if (seeking) {
            return;
        }
        controlView.startAnimation(hideAnimation);
    }

    // Stop the animation on the control UI
    void cancelHideAnimation() {
        if (animating) {
            // Cleared before cancel, whose onAnimationEnd then leaves the controls shown.
            animating = false;
            hideAnimation.cancel();
        }
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A hide animation that runs to its end arrives here with animating still true, so the
            // controls are hidden.
            onHideAnimationEnd(animating);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    void onHideAnimationEnd(boolean valid) {
        if (valid) {
            setControlsVisible(false);
        }
        animating = false;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if ( v instanceof TubePlayer2 ) {
                // Any action other than ACTION_DOWN, moves included, counts as the touch ending.
                if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setTouchActive(true);
                } else {
                    setTouchActive(false);
                }
            }
            return false;
        }
    };

    StopTimeMgr.OnStopTime stopTimeListener = new StopTimeMgr.OnStopTime() {
        @Override
        public void onStopTime() {
            onStopTimerFired();
        }
    };

    void showStopTimeDialog() {
        // This handler only dismisses the dialog if it is still showing; it does nothing with
        // result or data.
        BaseDialog.OnDialogResult dialogResult = new BaseDialog.OnDialogResult() {
            @Override
            public void onDialogResult(BaseDialog sender, int result, int data) {
                if (sender.isShowing()) {
                    sender.dismiss();
                }
            }
        };
        StopTimeDialog dlg = new StopTimeDialog(this);
        dlg.setOnDialogResult(dialogResult);
        dlg.show();
    }

    void onStopTimerFired() {
        // Stops playback and the sleep timer, then finishes without the close animation that
        // closeActivity adds.
        stopPlayback();
        stopTimeMgr.stop();

        this.finish();
    }

    void setTouchActive(boolean touchOn) {
        // A down shows the controls and cancels any running hide animation and any pending hide. A
        // release schedules a hide after TIMEOUT only if a down came first, so further move or up
        // events add no extra hides.
        if (touchOn) {
            touchActive = true;
            setControlsVisible(true);
            cancelHideAnimation();
            controlHideHandler.removeMessages(0);
        } else {
            if (!touchActive) {
                return;
            }
            touchActive = false;
            controlHideHandler.sendEmptyMessageDelayed(0, TIMEOUT);
        }
    }


    /**
     * Cues the link at index and makes it current: resets the hit state, shows its title and marks
     * only its row selected. Does nothing for an out-of-range index, while paused, or before the
     * player exists.
     */
    void playLink(int index) {
        if (index < 0 || index >= linkList.size()) {
            return;
        }

        // 如果Activity停挺, 則不進行播放
        if(m_bPauseState) {
            return;
        }
        TbLink link = linkList.get(index);
        if (tubePlayer == null) {
            Toast.makeText(this, getResources().getText(R.string.not_init_yplayer), Toast.LENGTH_LONG).show();
            return;
        }
        tubePlayer.cueVideo(link.m_strLink);

        // 調整目前索引
        currentIndex = index;
        // 檢查是否有點播
        hitRecorded = DbPlayInfo.isTodayPlay(PlayActivity2.this, link.m_nAppLinkId);
        // startTime goes back to 0 so time counted for the previous link does not carry over.
        startTime = 0;

        currentTitle = link.m_strTitle;
        titleView.setText(currentTitle);

        for (int i = 0; i < linkList.size(); ++i) {
            TbLink l = linkList.get(i);
            if (i == index) {
                l.m_bSelected = true;
            } else {
                l.m_bSelected = false;
            }
        }
        linkAdapter.notifyDataSetChanged();
    }

    /**
     * The result drives both the button image and the choice made by togglePlayPause.
     */
    int toPlayButtonState(int state) {
        // Playing, ended and buffering show the pause image; every other state shows the play
        // image.
        int buttonState = PLAY_BUTTON_PLAY;
        if ( state == Const.PLAYERSTATE_PLAYING ) {
            buttonState = PLAY_BUTTON_PAUSE;
        } else if ( state == Const.PLAYERSTATE_ENDED ) {
            buttonState = PLAY_BUTTON_PAUSE;
        } else if ( state == Const.PLAYERSTATE_BUFFERING ) {
            buttonState = PLAY_BUTTON_PAUSE;
        }
        return buttonState;
    }

}
