package com.melvivan.oldjpop2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.db.DbLink;
import com.melvivan.oldjpop2.db.DbSpc;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.system.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartupTest extends AppTestBase {

    @Test
    public void firstStartLogsInLoadsTheListAndOpensMain_secondStartKeepsIt() {
        Intent main = runSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(backend.log.get(0).startsWith("login"));
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("GET /list/rlist.zip")));
        assertEquals("2026121601", AppPrefs.readListUpdateKey(app));

        TbLinkArray stored = new TbLinkArray();
        DbLink.getLinkAll(app, stored);
        assertEquals(9, stored.size());
        assertEquals(9, ((MyApp) app).mainLinkArr.size());
        assertEquals(201, DbSpc.getSpc(app, 3).m_nAppLinkId);

        backend.log.clear();
        runSplash();
        assertTrue(backend.log.contains("get_list2 update_key=2026121601 -> update 0"));
        assertFalse(backend.log.stream().anyMatch(l -> l.startsWith("GET /list/rlist.zip")));
        assertEquals(9, ((MyApp) app).mainLinkArr.size());
    }
}
