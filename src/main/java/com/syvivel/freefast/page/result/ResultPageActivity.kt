/*
 * Shows the outcome of a connect or disconnect action and fills an ad slot below it. onCreate
 * reads MainViewModel.sharedState once and uses it to choose the image, both texts, the button
 * label and the analytics event. The ad frame starts with a placeholder image. Once the activity
 * is resumed, a coroutine waits for AdManager.loadResult, takes the Result-position native ad and
 * swaps it in. That ad is kept in nativeAd so onDestroy can release it.
 */
package com.syvivel.freefast.page.result

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.syvivel.freefast.R
import app.ad.loader.AdManager
import app.ad.model.AdmobNativeAd
import app.utils.AnalyticsHelper
import com.syvivel.freefast.page.base.BaseActivity
import com.syvivel.freefast.page.main.MainViewModel
import app.shadowsocks.core.state.VpnState

class ResultPageActivity : BaseActivity(), View.OnClickListener {
    private var nativeAd: AdmobNativeAd? = null

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED, the same as tapping
     * returnImg.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.returnImg -> finish()
            R.id.changeServer -> {
                // Only this button reports RESULT_OK. Its label reads change servers when
                // connected and speed up otherwise.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        
        findViewById<ImageView>(R.id.returnImg).setOnClickListener(this)
        findViewById<TextView>(R.id.changeServer).setOnClickListener(this)
        // The state is read only here, so a later state change does not update this screen.
        if (MainViewModel.sharedState == VpnState.Connected) {
            AnalyticsHelper.logEvent("future_re1")
            findViewById<ImageView>(R.id.resultImg).setImageResource(R.mipmap.ic_connect)
            findViewById<TextView>(R.id.resultText).text =
                resources.getString(R.string.result_connected)
            findViewById<TextView>(R.id.resultHintTx).text =
                resources.getString(R.string.result_connected_hint)
            findViewById<TextView>(R.id.changeServer).text =
                resources.getString(R.string.change_servers)
        } else {
            AnalyticsHelper.logEvent("future_re0")
            findViewById<ImageView>(R.id.resultImg).setImageResource(R.mipmap.ic_disconnect)
            findViewById<TextView>(R.id.resultText).text =
                resources.getString(R.string.result_disconnected)
            findViewById<TextView>(R.id.resultHintTx).text =
                resources.getString(R.string.result_disconnected_hint)
            findViewById<TextView>(R.id.changeServer).text =
                resources.getString(R.string.speed_up)
        }
        nativeAd?.destroy()
        // Clearing first leaves the placeholder as the frame's only child.
        findViewById<FrameLayout>(R.id.resultAdFrame).removeAllViews()
        // Placeholder image shown until the native ad is ready
        findViewById<FrameLayout>(R.id.resultAdFrame).also {
            it.addView(ImageView(this).apply {
                setImageResource(R.mipmap.ic_nat_ad_holder)
                scaleType = ImageView.ScaleType.FIT_XY
            })
        }
        // The block starts only once the lifecycle reaches RESUMED, suspends while it is below
        // that state, and is cancelled when the activity is destroyed.
        lifecycleScope.launchWhenResumed {
            // A null job means there is nothing to wait for, so the take happens at once.
            AdManager.loadResult()?.join()
            (AdManager.takeAd(AdManager.AdPosition.Result) as? AdmobNativeAd)?.let {
                // The placeholder is removed as soon as a native ad is taken; if createAdView
                // returns null, nothing replaces it.
                findViewById<FrameLayout>(R.id.resultAdFrame).removeAllViews()
                it.createAdView("big")?.let { ad ->
                    nativeAd = it
                    findViewById<FrameLayout>(R.id.resultAdFrame).also { parent ->
                        parent.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the ad view before destroying the ad object.
        findViewById<FrameLayout>(R.id.resultAdFrame).removeAllViews()
        nativeAd?.destroy()
    }
}
