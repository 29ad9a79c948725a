package com.melvivan.oldjpop2.system;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melvivan.oldjpop2.activity.AppTestBase;
import com.melvivan.oldjpop2.data.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Token registration, alone in its class: Firebase keeps its token store for the whole JVM. */
public class PushTokenTest extends AppTestBase {
    @Test
    public void aNewTokenIsPostedToRegFcm() {
        runSplash();
        // The host's part: Firebase has issued this device the token.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|000000000000|*", "{\"token\":\"tok-42\",\"appVersion\":\"10\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("tok-42");
        String userKey = AppPrefs.readUserKey(app);
        assertEquals("tok-42", backend.tokens.get(userKey));
    }
}
