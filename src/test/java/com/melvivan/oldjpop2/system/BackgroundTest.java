package com.melvivan.oldjpop2.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.melvivan.oldjpop2.activity.AppTestBase;
import com.melvivan.oldjpop2.activity.SplashActivity;
import com.melvivan.oldjpop2.data.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The parts that run without a screen: the heartbeat job and push messages. */
public class BackgroundTest extends AppTestBase {

    @Test
    public void appServiceRunsItsCommandInTheForeground_thenStops() {
        runSplash();
        AppService.start(app, AppService.CMD_HEARTBEAT);
        Intent start = shadowOf(app).getNextStartedService();
        AppService service = Robolectric.buildService(AppService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        waitFor("the service to stop", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(1, backend.heartbeats.size());
    }

    @Test
    public void heartbeatPostsAndRecordsItsResult_thenSkipsFor12Hours() {
        runSplash();
        HbJobService job = Robolectric.buildService(HbJobService.class).create().get();
        assertTrue(job.onStartJob(null));
        waitFor("the heartbeat", () -> AppPrefs.readLastHeartbeatSuccessTime(app) > 0);
        assertEquals(1, backend.heartbeats.size());
        assertTrue(AppPrefs.readLastHeartbeatCheckResult(app));
        assertFalse(job.onStartJob(null));
        assertEquals(1, backend.log.stream().filter(l -> l.startsWith("heartbeat1")).count());
    }

    private Notification push(String type, String minver, String maxver, String link) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("type", type).addData("title", "새 곡").addData("message", "들어 보세요")
                .addData("minver", minver).addData("maxver", maxver).addData("link", link).build());
        return shadowOf(nm).getNotification(1221);
    }

    @Test
    public void pushInsideTheVersionWindowNotifies_outsideNot() {
        Notification open = push("APPOPEN", "10", "", "");
        assertNotNull(open);
        assertTrue(shadowOf(open.contentIntent).isImmutable());
        Intent splash = shadowOf(open.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        Notification link = push("outlink", "", "10", "https://docs.example/news");
        assertTrue(shadowOf(link.contentIntent).isImmutable());
        Intent view = shadowOf(link.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://docs.example/news", view.getDataString());

        assertNull(push("APPOPEN", "11", "", ""));
        assertNull(push("APPOPEN", "", "9", ""));
        assertNull(push("OUTLINK", "", "", ""));
    }
}
