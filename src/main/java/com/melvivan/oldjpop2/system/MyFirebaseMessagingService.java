/*
 * Receives FCM data messages and turns some of them into one system notification, and posts each
 * new registration token to the app's server. onMessageReceived drops a message when notifications
 * are off in AppPrefs or when the installed version is outside the optional minver/maxver range.
 * Otherwise it routes by type to one of the two sendNotification overloads. The two-argument
 * overload opens SplashActivity, and the three-argument one wraps any Intent. onNewToken feeds
 * sendRegistrationToServer, which makes a blocking form POST.
 */
package com.melvivan.oldjpop2.system;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.activity.SplashActivity;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.net.HttpTask;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * FCM (Firebase Cloud Messaging)을 처리하기 위한 FirebaseMessagingService.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    static final String logTag = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * 푸쉬 메시지를 받으면 메시지를 구축하여 알림을 표시합니다.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The user's setting is checked before anything else, so when it is off every message is
        // dropped before its version or type is looked at.
        boolean useNotification = AppPrefs.readUseNotification(this);
        if (!useNotification) {
            return;
        }

        //푸쉬 메시지 수신 처리
        Log.d(logTag, "From: " + remoteMessage.getFrom());
        // Only the data payload is read, and a message with no "type" key does nothing. Missing
        // message, minver, maxver and link become empty strings, but title may stay null.
        Map<String, String> map = remoteMessage.getData();

        String msgType = map.get("type");
        int verNo = Global.getAppVersionNo(getApplicationContext());
        if( msgType != null && !msgType.isEmpty() ) {
            String title = map.get("title");
            String message = map.get("message");
            if( message == null ) message = "";

            String strMinVer = map.get("minver");
            if( strMinVer == null ) strMinVer = "";

            String strMaxVer = map.get("maxver");
            if( strMaxVer == null ) strMaxVer = "";

            String link = map.get("link");
            if( link == null ) link = "";

            int minver = 0;
            int maxver = 0;
            // Both bounds end up 0 when either string fails to parse. A bad minver throws before
            // maxver is set, and a bad maxver throws before parsedMin is copied, so minver "120"
            // with maxver "abc" leaves both at 0.
            try {
                //하나라도 잘못된 값이면 버전 제한을 적용하지 않음
                int parsedMin = 0;
                if( !strMinVer.isEmpty() ) parsedMin = Integer.parseInt(strMinVer);
                if( !strMaxVer.isEmpty() ) maxver = Integer.parseInt(strMaxVer);
                minver = parsedMin;
            }
            catch (Exception e) {
            }
            // A bound of 0 means no limit. With minver 120, maxver 0 and installed version 110,
            // the first check returns; with version 130 both checks pass.
            if( minver > 0 && verNo < minver ) return;
            if( maxver > 0 && verNo > maxver ) return;

            Log.d(logTag, "MsgType: " + msgType);
            // Types match case-insensitively. PAGEOPEN and unknown types show nothing, and OUTLINK
            // also needs a non-empty link.
            if( msgType.equalsIgnoreCase("APPOPEN") ) {
                sendNotification(title, message);
            }
            else if( msgType.equalsIgnoreCase("PAGEOPEN") ) {
                //페이지 열기는 처리하지 않음
            }
            else if( msgType.equalsIgnoreCase("OUTLINK") ) {
                if( !link.isEmpty() ) {
                    sendNotification(title, message, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            }
        }
    }


    @Override
    public void onNewToken(String token) {
        //토큰을 새로 받으면
        // execute() below blocks, so this must stay off the main thread; FirebaseMessagingService
        // delivers this callback on a worker thread.
        sendRegistrationToServer(token);
    }

    /**
     * 토큰을 서버에 등록합니다.
     * @param token
     */
    private void sendRegistrationToServer(String token) {
        Context ctx = getApplicationContext();

        OkHttpClient client = new OkHttpClient();

        FormBody body =
                new FormBody.Builder()
                    .add("app_key", Global.encodeText("YOUR_APP_KEY"))
                    .add("user_key", Global.encodeText(AppPrefs.readUserKey(ctx)))
                    .add("version", Integer.toString(Global.getAppVersionNo(ctx)))
                    .add("token", token)
                .build();

        Request request =
                new Request.Builder()
                    .url(HttpTask.SCRIPT_REG_FCM)
                    .post(body)
                .build();

        try {
            // The response is closed at once, so the server's status and body are never read. An
            // IOException is only printed, and the token is not retried here.
            client.newCall(request).execute().close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 데이터 메시지 수신 시 알림 생성 및 표시
     * @param title
     * @param message
     */
    private void sendNotification(String title, String message) {
        sendNotification(title, message, new Intent(this, SplashActivity.class));
    }

    /**
     * 수신한 데이터 메시지를 알림으로 생성 및 표시
     * @param title
     * @param message
     * @param notifyIntent
     */
    private void sendNotification(String title, String message, Intent notifyIntent) {
        // Both the SplashActivity intent and the OUTLINK view intent get FLAG_ACTIVITY_CLEAR_TOP.
        // Every PendingIntent here uses request code 0.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder;

        String notificationChannelId = getResources().getString(R.string.notification_channel_id);
        String notificationChannelName = getResources().getString(R.string.notification_channel_name);

        // Notification channels exist only from Android O, and creating an existing channel id
        // again adds no second channel.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationChannel channel = new NotificationChannel(notificationChannelId,
                    notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(this, channel.getId());
        }
        else {
            notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        }
        notificationBuilder
                .setSmallIcon(getIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // A fixed id means each new notification replaces the previous one, so at most one from
        // this service is shown at a time.
        int NOTIFICATION_ID = 1221;

        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private int getIcon() {
        return R.mipmap.ic_launcher;
    }
}
