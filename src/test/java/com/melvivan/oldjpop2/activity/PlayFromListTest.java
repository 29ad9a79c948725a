/*
 * Covers the select-and-play path from the list pages. Rows are tapped to mark them, and the
 * select-play button checks for a selection and for the YouTube app. It then shows the notice
 * dialog and starts the player activity that the backend's "dpmode" setting chose. The links
 * handed over are read back from MyApp with getPlayLink, which is how the tests see what the
 * player received. installYoutube must run before startMain for any path that reaches a player;
 * without it the install offer appears instead.
 */
package com.melvivan.oldjpop2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.dialog.TubeNoticeDialog;
import com.melvivan.oldjpop2.system.MyApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Selected rows of a list go to the player the login chose, after the YouTube notice. */
public class PlayFromListTest extends AppTestBase {

    /**
     * Fills a fresh array from the app object; meaningful only after a player intent has been
     * started and the selection handed over.
     */
    private TbLinkArray handedToPlayer() {
        TbLinkArray links = new TbLinkArray();
        ((MyApp) app).getPlayLink(links);
        return links;
    }

    @Test
    public void selectedHitRowsPlayInThePlayerOfTheLogin_afterTheNotice() {
        installYoutube();
        MainActivity main = startMain();
        HitFragment hit = (HitFragment) main.pageFragments[0];
        ListView rows = list(hit.getView());

        click(hit.getView(), R.id.btnSelPlay);
        // With no row selected the button only shows a toast.
        assertEquals(main.getString(R.string.select_play_link), ShadowToast.getTextOfLatestToast());

        tapRow(rows, 0);
        tapRow(rows, 2);
        click(hit.getView(), R.id.btnSelPlay);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof TubeNoticeDialog);
        // While the notice is open nothing has started; the player waits for OK.
        assertNull(shadowOf(main).getNextStartedActivity());
        ((CheckBox) notice.findViewById(R.id.chkHide)).setChecked(true);
        click(notice.getWindow().getDecorView(), R.id.btnOK);

        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity2.class.getName(), player.getComponent().getClassName());
        TbLinkArray played = handedToPlayer();
        assertEquals(2, played.size());
        // Handed-over order follows row order: rows 0 and 2 become entries 0 and 1.
        assertEquals(hit.links.get(0).m_nAppLinkId, played.get(0).m_nAppLinkId);
        assertEquals(hit.links.get(2).m_nAppLinkId, played.get(1).m_nAppLinkId);
        // Every link's selection is cleared once the rows go to the player.
        assertTrue(hit.links.stream().noneMatch(l -> l.m_bSelected));

        // The notice was hidden: the next play starts at once.
        ShadowDialog.reset();
        // ShadowDialog.reset above cleared the latest-dialog record, so the null check below
        // proves no new notice was shown.
        tapRow(rows, 1);
        click(hit.getView(), R.id.btnSelPlay);
        assertEquals(PlayActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void playerType1OpensTheYoutubeAppPlayer() {
        installYoutube();
        // dpmode 1 selects PlayActivity instead of PlayActivity2; it is set before startMain
        // because the login answer is read at start.
        backend.settings.setProperty("dpmode", "1");
        MainActivity main = startMain();
        // The Reco page is opened through its tab before its rows are used.
        click(main, R.id.btnTab2);
        RecoFragment reco = (RecoFragment) main.pageFragments[1];
        // Row 1, because row 0 of Reco is the URL row, which opens a browser instead of selecting.
        tapRow(list(reco.getView()), 1);
        click(reco.getView(), R.id.btnSelPlay);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnOK);
        assertEquals(PlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(reco.links.get(1).m_nAppLinkId, handedToPlayer().get(0).m_nAppLinkId);
    }

    @Test
    public void withoutTheYoutubeAppItOffersTheInstallInstead() {
        // No installYoutube here, so the YouTube app check fails before any notice.
        MainActivity main = startMain();
        HitFragment hit = (HitFragment) main.pageFragments[0];
        tapRow(list(hit.getView()), 0);
        click(hit.getView(), R.id.btnSelPlay);
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.youtube_install), shadowOf(install).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The positive button leads to the YouTube app's store page, not to a player.
        press(install, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.google.android.youtube", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aUrlRowOpensTheBrowserInsteadOfSelecting() {
        MainActivity main = startMain();
        RecoFragment reco = (RecoFragment) main.pageFragments[1];
        // Tapping the URL row starts a view intent at once and marks nothing, as the m_bSelected
        // check below shows.
        tapRow(list(reco.getView()), 0);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://docs.example/charts", browser.getDataString());
        assertTrue(reco.links.stream().noneMatch(l -> l.m_bSelected));
    }
}
