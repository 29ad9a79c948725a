/*
 * Gives each test a fresh BackendServer and helpers that drive the app the way a user would.
 * Before each test the backend data is copied to a temporary folder, so a test may change the
 * files freely. waitFor advances the main looper's clock while background work runs in real time.
 * Most UI helpers end with idle, so posted work has run by the time the next assertion looks.
 */
package com.melvivan.oldjpop2.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melvivan.oldjpop2.AppRunner;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.db.DbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.system.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Each test gets the backend stand-in on loopback, from a fresh copy of its data. */
@RunWith(AppRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected Path dataDir;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dataDir = Files.createTempDirectory("backend");
        Path src = Paths.get("stubs/backend/data");
        // Files.list covers only the top level of stubs/backend/data, which is read relative to
        // the working folder.
        try (var files = Files.list(src)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, dataDir.resolve(f.getFileName()));
        }
        backend = new BackendServer(dataDir, BackendServer.DEFAULT_PORT);
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The host's part: the YouTube app installed on the device. */
    protected void installYoutube() {
        PackageInfo info = new PackageInfo();
        info.packageName = Const.PACKAGE_YOUTUBE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper (its clock moving on) until the condition holds; fails after 20 s. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // 20_000_000_000 ns is 20 s of real time, apart from the looper's clock.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            // Each round moves the looper 100 ms and then sleeps 5 ms, giving threads such as HTTP
            // calls to the backend time to finish.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Once the condition holds, work already posted is run as well.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher start: SplashActivity until it hands over to MainActivity; returns that intent. */
    protected Intent runSplash() {
        return awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Waits for the next activity the given one starts, and returns its intent. */
    protected Intent awaitStarted(Activity from) {
        Intent[] started = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found, since it cannot assign a
        // local.
        waitFor("a started activity", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The start as a user sees it: the splash, then the main screen with its lists loaded. */
    protected MainActivity startMain() {
        runSplash();
        // Granted before MainActivity is built, so its setup finds the permission already held.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Depends on the backend and the database; main.dataLoaded becomes true once the lists are
        // filled.
        waitFor("the lists", () -> main.dataLoaded);
        return main;
    }

    /** The rows of a list screen's or a fragment's lvItem. */
    protected static ListView list(View root) {
        return root.findViewById(R.id.lvItem);
    }

    /** After the start, the first playable songs handed to a player as a list screen does. */
    protected TbLinkArray handOverToPlayer(int count) {
        runSplash();
        TbLinkArray all = new TbLinkArray();
        DbLink.getLinkAll(app, all);
        TbLinkArray links = new TbLinkArray();
        // Skips rows whose play type is PLAYTYPE_AD until count songs are gathered.
        for (int i = 0; links.size() < count; i++) if (all.get(i).m_nPlayType != Const.PLAYTYPE_AD) links.add(all.get(i));
        ((MyApp) app).setPlayLink(links);
        return links;
    }

    /** A row's view, the list laid out tall enough to hold every row. */
    protected static View row(ListView list, int position) {
        // A tall, exact layout lets the ListView create a child view for each row. The index is
        // then taken relative to the first visible position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static void tapRow(ListView list, int position) {
        // The row's position is also passed as its id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** A dialog button: its listener runs from the main looper. */
    protected static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        // Moves the main looper 100 ms, running what is due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
