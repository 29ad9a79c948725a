// Stand-in for the YouTube Android Player API: the player interface and its listeners, with the
// members the app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void cueVideo(String videoId);
    void play();
    void pause();
    boolean isPlaying();
    void release();
    void setFullscreen(boolean fullscreen);
    void setPlayerStyle(PlayerStyle style);
    void setPlayerStateChangeListener(PlayerStateChangeListener listener);
    void setOnFullscreenListener(OnFullscreenListener listener);
    void setPlaybackEventListener(PlaybackEventListener listener);

    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    /**
     * The library's enum has more reasons than these, so a switch over these values covers only
     * some of what it reports.
     */
    enum ErrorReason { EMBEDDING_DISABLED, BLOCKED_FOR_APP, NOT_PLAYABLE, NETWORK_ERROR, UNKNOWN }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();
        void onLoaded(String videoId);
        void onAdStarted();
        void onVideoStarted();
        void onVideoEnded();
        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        void onBuffering(boolean isBuffering);
        void onSeekTo(int newPositionMillis);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
