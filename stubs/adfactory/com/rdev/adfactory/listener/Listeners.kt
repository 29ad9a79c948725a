// Stand-in for the ad SDK com.rdev.adfactory: the callbacks the app implements.
package com.rdev.adfactory.listener

interface InterstitialAdsListener {
    fun onInterstitialLoaded(adsPlatform: String)
    fun onInterstitialOpend()
    fun onInterstitialClose()
    fun onInterstitialCauly()
    fun onInterstitialFailToLoad(errorMessage: String)
    fun onInterstitialFailToShow(errorMessage: String)
}

interface BannerAdsListener {
    fun onBannerLoaded()
    fun onBannerFailToLoad(errorMessage: String)
}

interface NativeAdsListener {
    fun onNativeLoaded()
    fun onNativeFailToLoad(errorMessage: String)
}
