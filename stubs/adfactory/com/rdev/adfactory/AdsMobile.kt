// Stand-in for the ad SDK com.rdev.adfactory (not served by any registry): it serves no ads.
// Only the members the app calls; every load ends in its listener's fail callback, so the app
// runs its no-ad paths.
package com.rdev.adfactory

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.RequestConfiguration
import com.rdev.adfactory.etc.EnumAdsState

object AdsMobile {
    internal val handler = Handler(Looper.getMainLooper())

    interface OnAdsMobileInitialized {
        fun onAdsMobileAdsInitializedListener(state: EnumAdsState, permissions: Set<String>?)
    }

    class SettingBuilder(val context: Context) {
        internal var callback: OnAdsMobileInitialized? = null

        fun addHomeUrl(url: String) = this
        fun addAppKey(key: String) = this
        fun addUserKey(key: String) = this
        fun addAppVersion(version: Int) = this
        fun addAdmobConfiguration(configuration: RequestConfiguration) = this
        fun addGoogleAdsId(id: String) = this
        fun addFilterUnity(filter: Boolean) = this
        fun setInitializedCallback(callback: OnAdsMobileInitialized): SettingBuilder {
            this.callback = callback
            return this
        }
    }

    /** The permissions the SDK reports that it needs: none (null) unless a test sets them. */
    var permissions: Set<String>? = null

    /** Reports, after the call returns, that the SDK is ready and needs [permissions]. */
    fun initialized(builder: SettingBuilder) {
        val callback = builder.callback ?: return
        handler.post { callback.onAdsMobileAdsInitializedListener(EnumAdsState.SUCCESS, permissions) }
    }

    fun getAdsMgr(builder: Builder): AdsMgr? = AdsMgr(builder)

    /** No start popup on the splash. */
    fun getSpLocation(): Int = 1

    /** Seconds between play popups; 0: none. */
    fun getSpInterval(): Int = 0

    fun getStartPopupData(): ArrayList<Any> = ArrayList()
    fun getPlayPopupData(): ArrayList<Any> = ArrayList()
    fun getMainBannerData(): ArrayList<Any> = ArrayList()
    fun getETCBannerData(): ArrayList<Any> = ArrayList()
    fun getExitNativeData(): ArrayList<Any> = ArrayList()
}
