package com.melvivan.oldjpop2.system;

import static org.junit.Assert.assertEquals;

import com.melvivan.oldjpop2.activity.AppTestBase;
import com.melvivan.oldjpop2.data.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Token registration: the token Firebase hands to onNewToken is posted to reg_fcm. */
public class PushTokenTest extends AppTestBase {
    @Test
    public void aNewTokenIsPostedToRegFcm() {
        runSplash();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("tok-42");
        String userKey = AppPrefs.readUserKey(app);
        assertEquals("tok-42", backend.tokens.get(userKey));
    }
}
