// Stand-in for the ad SDK com.rdev.adfactory: what an ad manager is built from.
package com.rdev.adfactory

import android.content.Context
import com.rdev.adfactory.listener.BannerAdsListener
import com.rdev.adfactory.listener.InterstitialAdsListener
import com.rdev.adfactory.listener.NativeAdsListener

class Builder(val context: Context) {
    internal var popupListener: InterstitialAdsListener? = null
    internal var bannerListener: BannerAdsListener? = null
    internal var nativeListener: NativeAdsListener? = null

    fun addXwLogMode(log: Boolean) = this
    fun addNativeLayout(admob: Int, cauly: Int, facebook: Int, wad: Int) = this
    fun addAdsPopupListener(listener: InterstitialAdsListener): Builder {
        popupListener = listener
        return this
    }
    fun addAdsBannerListener(listener: BannerAdsListener): Builder {
        bannerListener = listener
        return this
    }
    fun addAdsNativeListener(listener: NativeAdsListener): Builder {
        nativeListener = listener
        return this
    }
}
