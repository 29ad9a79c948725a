/*
 * Drives the main screen's back handling through the AppTestBase helpers: startMain builds the
 * activity, onBackPressed followed by idle lets a dialog be shown, and
 * ShadowDialog.getLatestDialog picks up whatever was shown last. One test checks that cancelling
 * the exit dialog leaves the activity running, and that a second back builds a fresh dialog whose
 * OK finishes it. The other backdates the stored review-popup time so back shows the review dialog
 * instead. Its button opens the store page and records the click.
 */
package com.melvivan.oldjpop2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.dialog.ExitDialog2;
import com.melvivan.oldjpop2.dialog.ReviewDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Back on the main screen: the exit dialog, or the review dialog once 10 days have passed. */
public class LeavingTest extends AppTestBase {

    @Test
    public void backOpensTheExitDialog_cancelStays_okCloses() {
        MainActivity main = startMain();
        main.onBackPressed();
        idle();
        // getLatestDialog returns the last dialog Robolectric saw shown, so the idle before it is
        // needed for the posted show to run.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog2);
        assertTrue(exit.isShowing());
        click(exit.getWindow().getDecorView(), R.id.btnCancel);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog instance each time: the cancelled one is not reused.
        assertTrue(again != exit && again instanceof ExitDialog2);
        click(again.getWindow().getDecorView(), R.id.btnOK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tenDaysAfterTheFirstStartBackAsksForAReview() {
        MainActivity main = startMain();
        // The host's clock: the app was first started 11 days ago.
        AppPrefs.writeLastReviewPopupTime(main, System.currentTimeMillis() - 11 * 86_400_000L);
        // Eleven days is past the ten-day limit: 11 * 86,400,000 = 950,400,000 ms before now.
        main.onBackPressed();
        idle();
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review instanceof ReviewDialog);
        click(review.getWindow().getDecorView(), R.id.btnReview);
        assertEquals("market://details?id=com.melvivan.oldjpop2", shadowOf(main).getNextStartedActivity().getDataString());
        // The stored click is what makes the next back skip the review dialog.
        assertTrue(AppPrefs.readReviewClicked(main));

        // Once reviewed, back brings the exit dialog.
        main.onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog2);
    }
}
