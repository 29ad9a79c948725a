// Stand-in for the ad SDK com.rdev.adfactory: a manager with no ad to serve. Each load reports
// its failure to its listener after the call returns; nothing is ever shown.
package com.rdev.adfactory

import android.view.ViewGroup

class AdsMgr(private val builder: Builder) {
    private val noAd = "no ad"

    fun loadInterstitial(data: List<Any>) {
        builder.popupListener?.let { l -> AdsMobile.handler.post { l.onInterstitialFailToLoad(noAd) } }
    }

    fun showInterstitial(): Boolean = false

    fun loadBanner(container: ViewGroup, data: List<Any>) {
        builder.bannerListener?.let { l -> AdsMobile.handler.post { l.onBannerFailToLoad(noAd) } }
    }

    fun loadNative(container: ViewGroup, data: List<Any>) {
        builder.nativeListener?.let { l -> AdsMobile.handler.post { l.onNativeFailToLoad(noAd) } }
    }

    fun sendNativeExposure() {}
    fun onDestroy() {}
    fun onResume() {}
    fun onPause() {}
}
