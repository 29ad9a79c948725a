/*
 * Drives both players far enough that their one-minute check runs, then reads backend.hits, which
 * counts the hits received under app link id plus "/3". For PlayActivity2 the test invokes the
 * page bridge's onReady and onStateChange by reflection. It then pushes startTime back 61 s and
 * lets the main looper run, and the count must stay 1 after a replay. The second test seeds
 * DbPlayInfo under id 1 to show that the day check uses the link's id, not its row.
 */
package com.melvivan.oldjpop2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melvivan.oldjpop2.db.DbPlayInfo;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.ui.TubePlayer2;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.time.Duration;

/** A play of more than a minute sends link_hit type 3 for the link, once a day per link. */
public class PlayHitTest extends AppTestBase {
    private TbLinkArray links;

    /**
     * Key in the backend's form: app link id, a slash, and the hit type.
     */
    private String hitsOf(TbLinkArray links, int i) {
        return links.get(i).m_nAppLinkId + "/3";
    }

    /**
     * Advances the main looper by 1,100 ms so delayed tasks due within that time run.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void aMinuteOfPlaySendsOneHitPerLinkAndDay() throws Exception {
        links = handOverToPlayer(2);
        PlayActivity2 play = Robolectric.buildActivity(PlayActivity2.class, new Intent().putExtra("START_POS", 0)).setup().get();
        Object page = shadowOf((TubePlayer2) play.tubePlayer).getJavascriptInterface(TubePlayer2.JS_NAME);
        // Looked up by name and made accessible, because they are called here from the test rather
        // than from the page script.
        Method ready = page.getClass().getDeclaredMethod("onReady");
        Method state = page.getClass().getDeclaredMethod("onStateChange", int.class, int.class, int.class);
        ready.setAccessible(true);
        state.setAccessible(true);
        ready.invoke(page);
        idle();
        // Arguments as in Player2Test: state, length, position; state 1 makes the player count as
        // playing.
        state.invoke(page, 1, 240, 0);
        idle();

        tick();
        // Before the minute has passed, nothing is sent.
        assertNull(backend.hits.get(hitsOf(links, 0)));
        // The host's clock: the video has played for 61 s.
        play.startTime -= 61_000;
        tick();
        waitFor("the hit", () -> backend.hits.containsKey(hitsOf(links, 0)));

        // Played again the same day: no second hit.
        play.selectIndex(1);
        // Moving away and back restarts the same link, so the one-minute check runs for it a
        // second time.
        play.selectIndex(0);
        state.invoke(page, 1, 240, 0);
        idle();
        play.startTime -= 61_000;
        tick();
        tick();
        // Still one hit: the second minute of play on the same day sent nothing.
        assertEquals(Integer.valueOf(1), backend.hits.get(hitsOf(links, 0)));
    }

    @Test
    public void youtubePlayerChecksTodaysPlayByLinkNotByRow() throws Exception {
        links = handOverToPlayer(2);
        // Another song, whose app link id equals the second row's index, was played today.
        DbPlayInfo.setSendTime(app, 1, System.currentTimeMillis());
        // PlayActivity, the YouTube app player, on the same two handed-over links.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("START_POS", 0)).setup().get();
        idle();
        // Row 1 plays the second link; had the check used the row index, the send time seeded
        // under 1 would have blocked this hit.
        tapRow(list(play.getWindow().getDecorView()), 1);
        idle();
        play.videoStartTime -= 61_000;
        tick();
        waitFor("the hit", () -> backend.hits.containsKey(hitsOf(links, 1)));
    }
}
