/*
 * Checks the home screen as startMain builds it against the test backend, whose settings
 * Properties are edited before start to steer the login answer. The "group" setting chooses
 * between four tabs with a genre page third and three tabs with favorites third. The Hit tab's row
 * count shows which list fed it. The drawer test reads each started intent from the shadow
 * activity in turn, and the last test reads the JobScheduler for the job the main screen
 * registers.
 */
package com.melvivan.oldjpop2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.melvivan.oldjpop2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The home screen: tabs by the login's group setting, the notice bar, the drawer. */
public class MainScreenTest extends AppTestBase {

    /**
     * Looked up from the activity's layout each time; the adapter's count is the number of tabs.
     */
    private static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.pager);
    }

    @Test
    public void groupModeShowsFourTabsThatSwitchPages_andTheNotice() {
        MainActivity main = startMain();
        // With the backend settings left as they are, the login answer is in group mode, so four
        // pages and a visible fourth tab button.
        assertEquals(4, pager(main).getAdapter().getCount());
        assertTrue(main.pageFragments[2] instanceof GenreFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnTab4).getVisibility());

        // Tab buttons map to pager indexes from zero: the third button selects page 2, the first
        // page 0.
        click(main, R.id.btnTab3);
        assertEquals(2, pager(main).getCurrentItem());
        click(main, R.id.btnTab1);
        assertEquals(0, pager(main).getCurrentItem());

        // Hit tab in group mode: the special list 1 rows, ranked; Reco: list 2 with the URL row first.
        assertEquals(3, list(main.pageFragments[0].getView()).getCount());
        assertEquals(99, ((RecoFragment) main.pageFragments[1]).links.get(0).m_nPlayType);

        TextView notice = main.findViewById(R.id.tvNotice);
        // The notice arrives asynchronously, so waitFor polls until the bar is visible before its
        // text is compared with the backend's notice_msg.
        waitFor("the notice", () -> notice.getVisibility() == View.VISIBLE);
        assertEquals(backend.settings.getProperty("notice_msg"), notice.getText().toString());
    }

    @Test
    public void withoutGroupModeThreeTabsWithFavoritesThird() {
        // Set before startMain, because the tab layout follows the login answer read at start.
        backend.settings.setProperty("group", "0");
        MainActivity main = startMain();
        assertEquals(3, pager(main).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.btnTab4).getVisibility());
        assertEquals(main.getString(R.string.tab_fav), ((Button) main.findViewById(R.id.btnTab3)).getText().toString());
        assertTrue(main.pageFragments[2] instanceof FavFragment);
        // The Hit tab lists every song.
        assertEquals(9, list(main.pageFragments[0].getView()).getCount());
    }

    @Test
    public void drawerSharesRatesAndOpensHelpForTheGroupSetting() {
        MainActivity main = startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Three drawer entries: share, rating and help.
        assertEquals(3, nav.getMenu().size());

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        // getNextStartedActivity takes the oldest unread started intent, so each drawer action is
        // checked right after its own call.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share starts a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.melvivan.oldjpop2"));

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_rating));
        assertEquals("market://details?id=com.melvivan.oldjpop2", shadowOf(main).getNextStartedActivity().getDataString());

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        // The help intent is replayed into a real WebActivity so the URL its WebView loaded can be
        // read from the shadow.
        WebActivity web = org.robolectric.Robolectric.buildActivity(WebActivity.class, help).setup().get();
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView));
        assertEquals("https://docs.example/help/help_jp_1.html", webView.getLastLoadedUrl());
    }

    @Test
    public void mainScreenSchedulesTheHeartbeatJob() {
        MainActivity main = startMain();
        JobScheduler scheduler = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one pending job, so start-up registers it once, with id 1212 and an interval of
        // 3,600,000 ms, one hour.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals(1212, scheduler.getAllPendingJobs().get(0).getId());
        assertEquals(3600000L, scheduler.getAllPendingJobs().get(0).getIntervalMillis());
    }
}
