/*
 * Drives the Genre tab, its group screen and title search against the backend data, comparing song
 * titles joined by '|' so that order and count are checked in one assertion.
 */
package com.melvivan.oldjpop2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.system.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Genre tab's group screen, and title search over all songs or one group. */
public class GenreSearchTest extends AppTestBase {

    /**
     * Opening the Genre tab and tapping its first row must start GenreActivity for group 1. The
     * screen is then built from that same intent.
     */
    private GenreActivity openFirstGenre(MainActivity main) {
        click(main, R.id.btnTab3);
        GenreFragment genre = (GenreFragment) main.pageFragments[2];
        tapRow(list(genre.getView()), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GenreActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("GROUP_ID", 0));
        assertEquals("80년대", open.getStringExtra("GROUP_NAME"));
        return Robolectric.buildActivity(GenreActivity.class, open).setup().get();
    }

    private static String titles(TbLinkArray links) {
        StringBuilder sb = new StringBuilder();
        // Each title is followed by '|'; for example, two songs give "A|B|".
        for (TbLink link : links) sb.append(link.m_strTitle).append('|');
        return sb.toString();
    }

    @Test
    public void genreTabOpensTheGroupBestScoreFirst_andSearchesWithinIt() {
        // The YouTube package is installed before the app starts.
        installYoutube();
        MainActivity main = startMain();
        GenreActivity genre = openFirstGenre(main);
        assertEquals("80년대", ((TextView) genre.findViewById(R.id.tvTitle)).getText().toString());
        ListView rows = list(genre.getWindow().getDecorView());
        // The group's songs appear in the order the group screen sorts them, four in all.
        assertEquals("J-POP Charts|Plastic Love|Midnight Pretenders|Stay With Me|", titles(genre.links));

        // Play the selected song.
        tapRow(rows, 2);
        click(genre, R.id.btnSelPlay);
        // Play first opens a dialog. The player starts only after its OK.
        assertNull(shadowOf(genre).getNextStartedActivity());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnOK);
        assertEquals(PlayActivity2.class.getName(), shadowOf(genre).getNextStartedActivity().getComponent().getClassName());
        TbLinkArray played = new TbLinkArray();
        ((MyApp) app).getPlayLink(played);
        assertEquals("Midnight Pretenders|", titles(played));

        click(genre, R.id.btnSearch);
        Intent open = shadowOf(genre).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        assertEquals("80년대", ((TextView) search.findViewById(R.id.tvDesc)).getText().toString());
        EditText input = search.findViewById(R.id.etSearch);
        input.setText("LOVE");
        // The keyboard's search action runs the same search as the button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        ListView found = list(search.getWindow().getDecorView());
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getCount());
        // The uppercase query finds the lowercase title. Only the group's songs are searched, so
        // love songs from other groups are absent.
        assertEquals("Plastic Love|", titles(search.filteredLinks));
    }

    @Test
    public void theTwoPerRowGenreListOpensTheRowsFirstGroup() {
        MainActivity main = startMain();
        click(main, R.id.btnTab3);
        // The two-per-row fragment is placed in the Genre slot and added over the content view so
        // that it has a view.
        GenreFragment2 genre2 = (GenreFragment2) GenreFragment2.create(main);
        main.pageFragments[2] = genre2;
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, genre2).commitNow();
        genre2.activate();
        tapRow(list(genre2.getView()), 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Each row holds two groups, so row 1 starts with group index 2; row r opens group 2r.
        assertEquals(main.m_arGroup.get(2).m_nId, open.getIntExtra("GROUP_ID", 0));
    }

    @Test
    public void inRunMode2TheGroupKeepsItsCheckedSongs() {
        // With the backend's rmode at 2, the same group lists only three of the four songs, and
        // the last one is left out.
        backend.settings.setProperty("rmode", "2");
        MainActivity main = startMain();
        GenreActivity genre = openFirstGenre(main);
        assertEquals("J-POP Charts|Plastic Love|Midnight Pretenders|", titles(genre.links));
    }

    @Test
    public void searchOverAllSongsIsCaseInsensitive_andSaysWhenNothingMatches() {
        MainActivity main = startMain();
        click(main, R.id.llSearch);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(search.getString(R.string.search_all_group), ((TextView) search.findViewById(R.id.tvDesc)).getText().toString());
        EditText input = search.findViewById(R.id.etSearch);
        input.setText("love");
        click(search, R.id.btnSearch);
        // Sorted before comparing, so the check does not depend on the order the search returned.
        search.filteredLinks.sort();
        assertEquals("Plastic Love|First Love|Love Love Love|", titles(search.filteredLinks));

        input.setText("zzz");
        click(search, R.id.btnSearch);
        // A query matching nothing shows the not-found toast and empties the list.
        assertEquals(search.getString(R.string.search_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(search.getWindow().getDecorView()).getCount());
    }
}
