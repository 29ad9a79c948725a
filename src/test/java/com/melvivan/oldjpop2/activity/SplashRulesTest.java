/*
 * Runs SplashActivity against the test backend with one setting changed per test and checks where
 * start-up goes. It may end on a refusal or update dialog read through ShadowAlertDialog, on the
 * main screen found through awaitStarted, or on a self-update install intent. The login answer
 * comes first and gates the list download, so a refusal must leave no get_list2 request in
 * backend.log. The last two tests cover the list sync: a missing list file keeps the stored links
 * and update key, and a malformed one shows the receive error.
 */
package com.melvivan.oldjpop2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.db.DbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.rdev.adfactory.AdsMobile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Start-up refusals, the update dialogs and self-update, and the list sync's error paths. */
public class SplashRulesTest extends AppTestBase {

    /**
     * setup runs create, start and resume, so the start-up requests begin here.
     */
    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Dialogs follow network answers, so this polls until one is shown.
     */
    private AlertDialog waitForDialog() {
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the AlertDialog's standard message view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginRefusalShowsItsMessageAndExit() {
        // A non-empty maintenance_msg makes the login answer a refusal, and its text is shown as
        // sent.
        backend.settings.setProperty("maintenance_msg", "점검 중입니다");
        SplashActivity splash = splash();
        AlertDialog dialog = waitForDialog();
        assertEquals("점검 중입니다", message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // No list request was made after the refusal.
        assertFalse(backend.log.stream().anyMatch(l -> l.startsWith("get_list2")));
    }

    @Test
    public void wrongAppKeyIsRefusedByTheBackend() {
        // The backend compares the app key and answers with its own message.
        backend.settings.setProperty("app_key", "OTHER");
        SplashActivity splash = splash();
        assertEquals("invalid app key", message(waitForDialog()));
    }

    @Test
    public void minVersionAboveTheAppAsksForTheUpdate() {
        // A minimum version of 99, above the app's, forces the update; the positive button opens
        // the store page and finishes the splash.
        backend.settings.setProperty("min_ver_code", "99");
        SplashActivity splash = splash();
        AlertDialog dialog = waitForDialog();
        assertEquals(splash.getString(R.string.low_version_msg), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.melvivan.oldjpop2", market.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newVersionDialogCancelGoesOnToTheMainScreen() {
        // Version 11 is offered without a raised minimum, so the dialog can be declined.
        backend.settings.setProperty("app_ver_code", "11");
        SplashActivity splash = splash();
        AlertDialog dialog = waitForDialog();
        assertEquals(splash.getString(R.string.new_version_msg), message(dialog));
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void newVersionAlreadyOfferedThisWeekGoesStraightOn() {
        backend.settings.setProperty("app_ver_code", "11");
        // Recording version 11 as offered just now keeps the dialog from showing again.
        AppPrefs.writeLastNewVersionPopup(app, 11);
        AppPrefs.writeLastNewVersionPopupTime(app, Global.getLocalTime());
        SplashActivity splash = splash();
        Intent main = awaitStarted(splash);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void adPermissionsAlreadyGrantedGoStraightOn() {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // AdsMobile's permission set is global, so it is reset in finally to keep later tests from
        // seeing it.
        AdsMobile.INSTANCE.setPermissions(Collections.singleton(android.Manifest.permission.INTERNET));
        try {
            assertEquals(MainActivity.class.getName(), awaitStarted(splash()).getComponent().getClassName());
        } finally {
            AdsMobile.INSTANCE.setPermissions(null);
        }
    }

    @Test
    public void selfUpdateDownloadsTheFileAndStartsTheInstaller() throws Exception {
        // The bytes carry no meaning; the test only checks that they arrive unchanged.
        byte[] apk = "PK-update-package".getBytes();
        Files.createDirectories(dataDir.resolve("files"));
        // The backend serves this file under the path given as market_url.
        Files.write(dataDir.resolve("files/oldjpop2-11.apk"), apk);
        backend.settings.setProperty("min_ver_code", "11");
        // With update_type 2 and a minimum of 11, the positive button downloads the file instead
        // of opening the store.
        backend.settings.setProperty("update_type", "2");
        backend.settings.setProperty("market_url", "/files/oldjpop2-11.apk");
        SplashActivity splash = splash();
        press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent install = awaitStarted(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI under the app's own authority with read permission, not
        // a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.melvivan.oldjpop2", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Saved under files/Temp with the name taken from the URL.
        File saved = new File(app.getFilesDir(), "Temp/oldjpop2-11.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedListDownloadKeepsTheStoredList() throws Exception {
        // The first run stores the list and its key; the changed ukey then forces a new download,
        // which fails because songs.tsv is gone.
        runSplash();
        backend.settings.setProperty("ukey", "2026121602");
        Files.delete(dataDir.resolve("songs.tsv"));
        runSplash();
        TbLinkArray stored = new TbLinkArray();
        DbLink.getLinkAll(app, stored);
        // The nine links from the first run remain and the stored key is not advanced.
        assertEquals(9, stored.size());
        assertEquals("2026121601", AppPrefs.readListUpdateKey(app));
    }

    @Test
    public void aMalformedListShowsTheReceiveErrorOnTheScreen() throws Exception {
        // A list with only three columns per row, which the sync rejects.
        Files.write(dataDir.resolve("songs.tsv"), "id\tgrp\ttitle\n101\t1\tMissing keys\n".getBytes());
        SplashActivity splash = splash();
        AlertDialog dialog = waitForDialog();
        assertEquals(splash.getString(R.string.msg_receive_error), message(dialog));
    }
}
