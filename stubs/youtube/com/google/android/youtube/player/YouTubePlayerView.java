// Stand-in for the YouTube Android Player API: the player's view. It plays no video; its player
// keeps the cued video and the playing state and reports to the listeners what a player reports,
// each after the call returns, on the main thread.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalPlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored, and initialization always succeeds and is never restored;
        // the library can report a failure instead.
        player = new LocalPlayer();
        handler.post(() -> listener.onInitializationSuccess(this, player, false));
    }

    /** The player handed to the listener, for the host's part (a video coming to its end). */
    public LocalPlayer getPlayer() {
        return player;
    }

    public class LocalPlayer implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private OnFullscreenListener fullscreenListener;

        public String getVideoId() {
            return videoId;
        }

        @Override public void cueVideo(String id) {
            videoId = id;
            playing = false;
            handler.post(() -> {
                if (stateListener != null) { stateListener.onLoading(); stateListener.onLoaded(id); }
            });
        }

        @Override public void play() {
            if (videoId == null || playing) return;
            playing = true;
            handler.post(() -> {
                if (stateListener != null) stateListener.onVideoStarted();
                if (playbackListener != null) playbackListener.onPlaying();
            });
        }

        @Override public void pause() {
            if (!playing) return;
            playing = false;
            handler.post(() -> { if (playbackListener != null) playbackListener.onPaused(); });
        }

        /** The current video has played to its end. */
        public void endVideo() {
            playing = false;
            handler.post(() -> { if (stateListener != null) stateListener.onVideoEnded(); });
        }

        @Override public boolean isPlaying() { return playing; }

        /**
         * Only the listeners are dropped, and the player keeps working, whereas the library's
         * released player must not be used again.
         */
        @Override public void release() {
            stateListener = null;
            playbackListener = null;
            fullscreenListener = null;
        }

        @Override public void setFullscreen(boolean fullscreen) {
            handler.post(() -> { if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen); });
        }

        /**
         * The style is ignored here; the library changes the controls it shows.
         */
        @Override public void setPlayerStyle(PlayerStyle style) { }
        @Override public void setPlayerStateChangeListener(PlayerStateChangeListener l) { stateListener = l; }
        @Override public void setOnFullscreenListener(OnFullscreenListener l) { fullscreenListener = l; }
        @Override public void setPlaybackEventListener(PlaybackEventListener l) { playbackListener = l; }
    }
}
