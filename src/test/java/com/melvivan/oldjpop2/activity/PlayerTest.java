/*
 * Runs PlayActivity against the YouTubePlayerView's LocalPlayer, which reports the cued video id
 * and the playing state and lets the test end a video. open hands the links over before building
 * the activity. Rows in the activity's list are tapped or deleted. The tests check progress
 * through the list, the end of the list with and without repeat, the start position, and that
 * deleting every row finishes the activity.
 */
package com.melvivan.oldjpop2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.db.TbLinkArray;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Player type 1: PlayActivity on the YouTube app's player. */
public class PlayerTest extends AppTestBase {
    private TbLinkArray links;

    private PlayActivity open(int count, int startPos) {
        links = handOverToPlayer(count);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("START_POS", startPos)).setup().get();
        idle();
        return play;
    }

    private static YouTubePlayerView.LocalPlayer player(PlayActivity play) {
        return ((YouTubePlayerView) play.findViewById(R.id.vTube)).getPlayer();
    }

    /**
     * Ends the current video and runs the main looper twice so the activity's reaction to the end
     * has settled before the checks.
     */
    private static void end(PlayActivity play) {
        player(play).endVideo();
        idle();
        idle();
    }

    @Test
    public void playsTheListRowByRowAndClosesWhenEmptied() {
        PlayActivity play = open(3, 0);
        assertEquals(links.get(0).m_strLink, player(play).getVideoId());
        assertTrue(player(play).isPlaying());

        ListView rows = list(play.getWindow().getDecorView());
        tapRow(rows, 2);
        idle();
        assertEquals(links.get(2).m_strLink, player(play).getVideoId());
        assertTrue(player(play).isPlaying());

        // The last video ends without repeat: playback stops.
        play.applyRepeat(false);
        // Row 2 of 3 is the last row, so with repeat off the end leaves index -1 and nothing
        // playing.
        end(play);
        assertFalse(player(play).isPlaying());
        assertEquals(-1, play.currentIndex);

        // With repeat the end of the last video wraps to the first; the end of that plays the next.
        tapRow(rows, 2);
        // Turns repeat back on, after applyRepeat(false) above.
        click(play, R.id.btnRepeat);
        // The end of the last row wraps to row 0; the next end moves to row 1.
        end(play);
        assertEquals(links.get(0).m_strLink, player(play).getVideoId());
        end(play);
        assertEquals(links.get(1).m_strLink, player(play).getVideoId());

        // Deletes from the last row down so each index stays valid as rows go; the third delete
        // empties the list and finishes the activity.
        for (int i = 2; i >= 0; i--) {
            row(rows, i).findViewById(R.id.vDelete).performClick();
            idle();
        }
        assertTrue(play.isFinishing());
    }

    @Test
    public void playbackBeginsAtTheStartPosition() {
        PlayActivity play = open(3, 2);
        assertEquals(links.get(2).m_strLink, player(play).getVideoId());
        assertEquals(2, play.currentIndex);
    }

    @Test
    public void repeatRestartsAOneSongList() {
        PlayActivity play = open(1, 0);
        // With one song and repeat on, the end leaves index 0 and plays it again.
        play.applyRepeat(true);
        end(play);
        assertEquals(0, play.currentIndex);
        assertTrue(player(play).isPlaying());
    }
}
