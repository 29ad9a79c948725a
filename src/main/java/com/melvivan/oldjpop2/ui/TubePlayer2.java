/*
 * Wraps a WebView running the player page. Each command becomes a JavaScript call, and each
 * callback from the page is posted to the main thread before it reaches the listener. The page
 * must call onReady before any command runs, because call drops commands until m_bReady is set,
 * and that flag is set only in the posted ready event. A listener must therefore be set through
 * setOnWebViewEvent before the page reports ready, or the player stays not ready. release ends the
 * cycle: after it, queued events find no listener and are dropped.
 */
package com.melvivan.oldjpop2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvivan.oldjpop2.data.Const;

/**
 * The WebView player: loads the player page (the login's val1), which hosts the YouTube IFrame
 * player. Commands call the page's functions cueVideo(id), playTube(), pauseTube() and
 * seekTube(sec); the page reports back through the JavaScript interface JS_NAME. Every event
 * reaches the YtOnWebViewEvent on the UI thread.
 */
public class TubePlayer2 extends WebView {
	public static final String JS_NAME = "TubeApp";

	public static abstract class YtOnWebViewEvent {
		public abstract void onMsgPlayerReady();
		public abstract void onMsgPlayerStateChange(int state, int duration, int position);
		public abstract void onMsgPlayerError(String message);
		public abstract void onMsgPosition(int second);
		public abstract void onMsgDuration(int second);
	}

	private final Handler m_hUi = new Handler(Looper.getMainLooper());
	private YtOnWebViewEvent m_event = null;
	private boolean m_bReady = false;
	/**
	 * The last state the page reported, starting at PLAYERSTATE_ERROR until the first state change
	 * arrives.
	 */
	private int m_nState = Const.PLAYERSTATE_ERROR;

	public TubePlayer2(Context context) {
		super(context);
	}

	public void setOnWebViewEvent(YtOnWebViewEvent event) {
		m_event = event;
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public void init(Context context, String url) {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient());
		addJavascriptInterface(new PageBridge(), JS_NAME);
		loadUrl(url);
	}

	public void cueVideo(String videoId) {
		// Backslashes and single quotes are removed so the id cannot end the quoted JavaScript
		// string early.
		call("cueVideo('" + videoId.replace("\\", "").replace("'", "") + "')");
	}

	public void playTube() {
		call("playTube()");
	}

	public void pause() {
		call("pauseTube()");
	}

	public void seekTube(int second) {
		call("seekTube(" + second + ")");
	}

	public boolean isPlaying() {
		return m_nState == Const.PLAYERSTATE_PLAYING;
	}

	public int getState() {
		return m_nState;
	}

	public void release() {
		// The pause goes out first, while m_bReady is still true. After the flag is cleared it
		// would be dropped.
		call("pauseTube()");
		m_bReady = false;
		m_event = null;
		removeJavascriptInterface(JS_NAME);
		destroy();
	}

	/** Commands before the page reported ready are dropped: its player does not exist yet. */
	private void call(String script) {
		if (!m_bReady) return;
		evaluateJavascript(script, null);
	}

	private void postEvent(Runnable r) {
		m_hUi.post(new Runnable() {
			@Override
			public void run() {
				// The listener is checked when the event runs on the main thread, not when it was
				// posted, so events still queued after release are dropped.
				if (m_event != null) r.run();
			}
		});
	}

	/** What the player page calls, on the WebView's own thread. */
	class PageBridge {
		@JavascriptInterface
		public void onReady() {
			postEvent(new Runnable() {
				@Override
				public void run() {
					// Readiness is set only here, on the main thread and only with a listener
					// present.
					m_bReady = true;
					m_event.onMsgPlayerReady();
				}
			});
		}

		@JavascriptInterface
		public void onStateChange(int state, int duration, int position) {
			postEvent(new Runnable() {
				@Override
				public void run() {
					// The state is stored before the listener runs, so isPlaying and getState
					// inside the callback already see it.
					m_nState = state;
					m_event.onMsgPlayerStateChange(state, duration, position);
				}
			});
		}

		@JavascriptInterface
		public void onError(String message) {
			postEvent(new Runnable() {
				@Override
				public void run() {
					m_event.onMsgPlayerError(message);
				}
			});
		}

		@JavascriptInterface
		public void onPosition(int second) {
			postEvent(new Runnable() {
				@Override
				public void run() {
					m_event.onMsgPosition(second);
				}
			});
		}

		@JavascriptInterface
		public void onDuration(int second) {
			postEvent(new Runnable() {
				@Override
				public void run() {
					m_event.onMsgDuration(second);
				}
			});
		}
	}
}
