/*
 * Opens PlayActivity2 on three handed-over links and plays the player page's part. pageCalls
 * invokes bridge methods by name as the page script would, and the ShadowWebView records the last
 * URL loaded and the last JavaScript the activity evaluated. Each control is checked by the script
 * it sends, while onStateChange(state, length, position) feeds state back. The second test sets a
 * stop time through StopTimeDialog, then moves the stored time into the past so the player pauses,
 * clears its index and finishes.
 */
package com.melvivan.oldjpop2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.dialog.StopTimeDialog;
import com.melvivan.oldjpop2.ui.TubePlayer2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

/** Player type 2: PlayActivity2 with the WebView player page. The test plays the page's part. */
public class Player2Test extends AppTestBase {
    private TbLinkArray links;
    private PlayActivity2 play;
    private ShadowWebView page;
    private Object bridge;

    /**
     * handOverToPlayer runs before the activity is built, because START_POS indexes the
     * handed-over list.
     */
    private void open(int startPos) {
        links = handOverToPlayer(3);
        play = Robolectric.buildActivity(PlayActivity2.class, new Intent().putExtra("START_POS", startPos)).setup().get();
        page = shadowOf((TubePlayer2) play.tubePlayer);
        // The object registered under JS_NAME, the same one the page script calls.
        bridge = page.getJavascriptInterface(TubePlayer2.JS_NAME);
    }

    /** The player page calling the app's JavaScript interface. */
    private void pageCalls(String name, Object... args) throws Exception {
        // Every declared method with that name is invoked with these args; the idle afterwards
        // lets the UI work they post run.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        idle();
    }

    @Test
    public void thePageIsDrivenFromTheControlsAndPlaysTheListThrough() throws Exception {
        open(1);
        assertEquals("http://localhost:18080/player.html", page.getLastLoadedUrl());

        pageCalls("onReady");
        // onReady cues the link at START_POS, here row 1.
        assertEquals("cueVideo('" + links.get(1).m_strLink + "')", page.getLastEvaluatedJavascript());

        // State 1 with length 245 marks playing and sets the seek bar maximum to 245.
        pageCalls("onStateChange", 1, 245, 3);
        assertTrue(play.tubePlayer.isPlaying());
        assertEquals(245, play.positionBar.getMax());
        // The play button toggles: it pauses while playing, and plays again once state 2 has been
        // reported.
        click(play, R.id.btnControlPlay);
        assertEquals("pauseTube()", page.getLastEvaluatedJavascript());
        pageCalls("onStateChange", 2, 245, 10);
        click(play, R.id.btnControlPlay);
        assertEquals("playTube()", page.getLastEvaluatedJavascript());

        play.positionBar.setProgress(42);
        // A seek is sent only when the user lets go of the bar, carrying the bar's progress.
        play.seekBarListener.onStopTrackingTouch(play.positionBar);
        assertEquals("seekTube(42)", page.getLastEvaluatedJavascript());

        click(play, R.id.btnControlNext);
        // Next moves from index 1 to 2; Prev moves back to 1.
        assertEquals("cueVideo('" + links.get(2).m_strLink + "')", page.getLastEvaluatedJavascript());
        click(play, R.id.btnControlPrev);
        assertEquals("cueVideo('" + links.get(1).m_strLink + "')", page.getLastEvaluatedJavascript());

        // Max turns the screen landscape and the container full height; back first undoes that and
        // keeps the activity open.
        click(play, R.id.btnControlMax);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, play.findViewById(R.id.vgContainer).getLayoutParams().height);
        play.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        assertFalse(play.isFinishing());

        // The video ends: the next one is cued.
        pageCalls("onStateChange", 0, 245, 245);
        // State 0 at position 245 of 245 is the end, and the index moves from 1 to 2.
        assertEquals("cueVideo('" + links.get(2).m_strLink + "')", page.getLastEvaluatedJavascript());
    }

    @Test
    public void theSleepTimerStopsPlaybackAndClosesThePlayer() throws Exception {
        open(0);
        pageCalls("onReady");
        pageCalls("onStateChange", 1, 300, 0);
        click(play, R.id.btnStopTimer);
        StopTimeDialog dialog = (StopTimeDialog) ShadowDialog.getLatestDialog();
        // tvTime1 reserves ten minutes: the stored stop time is now plus 600,000 ms, checked
        // within 5 s.
        click(dialog.getWindow().getDecorView(), R.id.tvTime1);
        assertFalse(dialog.isShowing());
        long reserved = AppPrefs.readReservedStopTime(app);
        assertTrue(Math.abs(reserved - (System.currentTimeMillis() + 600_000)) < 5_000);

        // Five seconds of looper time with the stop time still ahead must not close the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(play.isFinishing());
        // The host's clock: ten minutes have passed.
        AppPrefs.writeReservedStopTime(app, System.currentTimeMillis() - 1000);
        // With the stored time a second in the past, one second of looper time is enough for the
        // stop to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("pauseTube()", page.getLastEvaluatedJavascript());
        assertEquals(-1, play.currentIndex);
        assertTrue(play.isFinishing());
    }
}
