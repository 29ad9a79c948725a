package com.melvivan.oldjpop2.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvivan.oldjpop2.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The banner SDK's choice among the ads its server answered. */
@RunWith(AppRunner.class)
public class HotAdSdkTest {

    @Test
    public void adsThatAllWeighZeroLeaveNoAdAndTellTheListener() {
        HotAdSdk sdk = new HotAdSdk(RuntimeEnvironment.getApplication(), "DA570", "main");
        Boolean[] told = new Boolean[1];
        sdk.setAdListener((success, s) -> told[0] = success);
        sdk.ads.add(new HotAdSdk.AdInfo());
        sdk.ads.add(new HotAdSdk.AdInfo());

        sdk.loadNextAd();
        assertNull(sdk.getBestAd());
        sdk.onLoadFinished(true);
        assertEquals(Boolean.FALSE, told[0]);
    }
}
