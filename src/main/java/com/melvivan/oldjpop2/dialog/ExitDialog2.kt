/*
 * Shows a non-cancelable exit confirmation dialog that starts loading a native ad into its ad area
 * as soon as it is built. The ad listener and showDialog share the flags m_bAdsShow and
 * m_bLoadCompleted, so the ad's load result before showDialog decides the layout. The OK and
 * Cancel buttons report RES_OK or RES_CANCEL through sendResult.
 */
package com.melvivan.oldjpop2.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rdev.adfactory.AdsMgr
import com.rdev.adfactory.AdsMobile
import com.rdev.adfactory.Builder
import com.rdev.adfactory.listener.NativeAdsListener
import com.melvivan.oldjpop2.R

// 종료 상태때 나타나는 다이얼로그
class ExitDialog2(val m_activity: Activity) : BaseDialog(m_activity) {
    internal val TAG = ExitDialog2::class.java.simpleName

    lateinit var m_ivImage: ImageView
    lateinit var m_btnCancel: Button
    lateinit var m_btnOK: Button

    lateinit var m_liAd: ViewGroup
    lateinit var m_liWait: LinearLayout
    lateinit var m_tvExitMsg: TextView

    /**
     * Stays null when AdsMobile.getAdsMgr returns null, and then no ad is loaded and no exposure
     * is sent.
     */
    private var m_mgrAds: AdsMgr? = null

    private var m_bAdsShow = false
    var m_bDestroyed = false
    /**
     * True only when the ad loaded before the dialog was shown, and then showDialog keeps the ad
     * area visible.
     */
    var m_bLoadCompleted = false

    // 확인: 1, 취소: 2 결과 전달
    var onClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.btnOK -> sendResult(RES_OK, 0)
            R.id.btnCancel -> sendResult(RES_CANCEL, 0)
        }
    }

    /**
     * The content view must be set before the views are looked up, and m_liAd must exist before
     * locateNativeAds passes it to loadNative.
     */
    init {
        setContentView(R.layout.dialog_exit)
        initViewSetting()
        setCancelable(false)

        //광고관리자 생성
        locateNativeAds()
    }

    private fun initViewSetting() {
        m_liWait = findViewById<LinearLayout>(R.id.liWait)
        m_liAd = findViewById<ViewGroup>(R.id.liAd)

        m_btnOK = findViewById<Button>(R.id.btnOK)
        m_btnCancel = findViewById<Button>(R.id.btnCancel)

        m_tvExitMsg = findViewById<TextView>(R.id.tvExitMsg)
        m_ivImage = findViewById<ImageView>(R.id.ivImage)

        m_btnOK.setOnClickListener(onClickListener)
        m_btnCancel.setOnClickListener(onClickListener)
        m_ivImage.setOnClickListener(onClickListener)
    }

    fun locateNativeAds() {
        // 네이티브 지면 셋팅
        val builder = Builder(m_activity)
                .addXwLogMode(false)
                .addNativeLayout(R.layout.ad_native_admob_large, R.layout.ad_native_cauly_large, R.layout.ad_native_facebook_large,R.layout.ad_native_wad_large)
                .addAdsNativeListener(object : NativeAdsListener{
                    override fun onNativeFailToLoad(errorMessage: String) {
                        m_bLoadCompleted = false
                    }

                    // If the dialog is already showing, a late ad stays hidden so the layout does
                    // not shift. For example, a load after showDialog leaves m_liAd GONE and
                    // m_bLoadCompleted false.
                    override fun onNativeLoaded() {
                        if (m_bAdsShow) {
                            m_liAd.visibility = View.GONE
                        } else {
                            m_liAd.visibility = View.VISIBLE
                            m_bLoadCompleted = true
                        }

                    }
                })

        val mgrAds = AdsMobile.getAdsMgr(builder)
        m_mgrAds = mgrAds

        if (mgrAds != null) {
            mgrAds.loadNative(m_liAd, AdsMobile.getExitNativeData())
        }
    }

    fun onDestroy() {
        // Clearing the flags makes a callback that arrives after dismissal hide the ad area
        // instead of marking the load complete.
        m_bLoadCompleted = false
        m_bDestroyed = true
        m_bAdsShow = false
        dismiss()
    }

    fun showDialog() {
        if (m_bLoadCompleted) {
            m_btnOK.visibility = View.VISIBLE
            m_btnCancel.visibility = View.VISIBLE
            m_tvExitMsg.visibility = View.VISIBLE
            m_liAd.visibility = View.VISIBLE

            // The exposure is sent only in this branch, where the loaded ad is actually displayed.
            if(m_mgrAds!=null) m_mgrAds!!.sendNativeExposure()
        } else if (!m_bLoadCompleted) {
            m_liWait.visibility = View.GONE
            m_btnOK.visibility = View.VISIBLE
            m_btnCancel.visibility = View.VISIBLE
            m_tvExitMsg.visibility = View.VISIBLE
            m_liAd.visibility = View.GONE
        }
        // This must be set before show() so that a later onNativeLoaded sees the dialog as already
        // visible.
        m_bAdsShow = true
        show()
    }
}
