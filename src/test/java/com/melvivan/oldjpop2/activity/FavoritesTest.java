/*
 * Drives the Hit tab, the Favourites tab and the Favourites screen against the backend, checking
 * the database through DbFavorite and the list counts after each step.
 */
package com.melvivan.oldjpop2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.db.DbFavorite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/** Favourites: added from a list or a row's star, shown and removed on the Favourites tab and screen. */
public class FavoritesTest extends AppTestBase {

    @Test
    public void favoritesAddedOnTheHitTabReachTheFavoritesTabAndScreen() {
        MainActivity main = startMain();
        // Page 0 is the Hit tab and page 3 the Favourites tab.
        HitFragment hit = (HitFragment) main.pageFragments[0];
        FavFragment fav = (FavFragment) main.pageFragments[3];
        ListView hitRows = list(hit.getView());
        int first = hit.links.get(0).m_nAppLinkId, third = hit.links.get(2).m_nAppLinkId;

        // Tapping rows 0 and 1 selects them, and btnAddFav adds the two selected songs.
        tapRow(hitRows, 0);
        tapRow(hitRows, 1);
        click(hit.getView(), R.id.btnAddFav);
        assertTrue(DbFavorite.isFavorite(app, first));
        assertEquals(2, list(fav.getView()).getCount());

        // The star on the third row adds it; the broadcast brings it to the Favourites tab too.
        row(hitRows, 2).findViewById(R.id.vFavorite).performClick();
        idle();
        assertTrue(DbFavorite.isFavorite(app, third));
        assertEquals(3, list(fav.getView()).getCount());

        // Removing the selected first favourite on the Favourites tab.
        click(main, R.id.btnTab4);
        // The id is taken before the tap, because removal drops the song from fav.links.
        int removed = fav.links.get(0).m_nAppLinkId;
        tapRow(list(fav.getView()), 0);
        click(fav.getView(), R.id.btnAddFav);
        assertFalse(DbFavorite.isFavorite(app, removed));
        assertEquals(2, list(fav.getView()).getCount());
        // The removal also clears the star on the same song in the Hit tab's list.
        assertFalse(hit.links.getLinkFromId(removed).m_bFav);

        // The Favourites screen lists the two that are left, and removes them.
        click(main, R.id.llFav);
        // llFav opens FavActivity, which is built from that intent so it gets the same extras.
        Intent open = shadowOf(main).getNextStartedActivity();
        FavActivity screen = Robolectric.buildActivity(FavActivity.class, open).setup().get();
        ListView rows = list(screen.getWindow().getDecorView());
        assertEquals(2, rows.getCount());
        // The second row's id is remembered, because after the first row is deleted it becomes the
        // only row left.
        int kept = screen.links.get(1).m_nAppLinkId;
        tapRow(rows, 0);
        click(screen, R.id.btnDelFav);
        assertEquals(1, rows.getCount());
        assertEquals(kept, screen.links.get(0).m_nAppLinkId);
        row(rows, 0).findViewById(R.id.vDelete).performClick();
        idle();
        assertEquals(0, rows.getCount());
        assertFalse(DbFavorite.isFavorite(app, kept));
    }

    @Test
    public void moreThanAHundredNewFavoritesAtOnceAreRefused() throws Exception {
        StringBuilder songs = new StringBuilder();
        // Ids 1000 to 1100 give 101 rows, one more than the limit of 100.
        for (int id = 1000; id < 1101; id++) {
            songs.append(id).append("\t1\t").append(id + 9000).append("\tSong ").append(id)
                    .append("\t1\t11\t1\tvid").append(id).append("\t3:00\t10\t1\t0\t0\n");
        }
        // Appended to the test's own copy of the data, so the shared data files are not changed.
        Files.write(dataDir.resolve("songs.tsv"), songs.toString().getBytes(), StandardOpenOption.APPEND);
        backend.settings.setProperty("group", "0");
        MainActivity main = startMain();
        HitFragment hit = (HitFragment) main.pageFragments[0];
        click(hit.getView(), R.id.btnSelAll);
        click(hit.getView(), R.id.btnAddFav);
        // Selecting all and adding them at once is refused whole, with the toast naming the limit
        // 100.
        assertEquals(String.format(main.getString(R.string.fav_add_excess), 100), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(((FavFragment) main.pageFragments[2]).getView()).getCount());
    }
}
