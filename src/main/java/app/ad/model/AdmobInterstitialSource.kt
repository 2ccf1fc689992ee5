/*
 * Wraps an AdMob interstitial as an ad slot for one placement. loadAd suspends until AdMob reports
 * the load, resuming with this slot or null. Its listener records clicks and impressions and
 * clears AdManager.enabled on close; canShowAd later points that listener at the caller's callback
 * before showing.
 */
package app.ad.model

import android.content.Context
import app.ad.callback.AdCallback
import app.ad.callback.AdmobADListener
import app.ad.loader.AdManager
import app.ad.loader.AdManager.AdPosition
import app.lifecycle.ActivityLifecycleListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class AdmobInterstitialSource(adPosition: AdPosition, private val adSource: ADSource) :
    BaseNativeAd(adPosition) {

    private var interstitialAd: InterstitialAd? = null

    override fun getAdSource(): ADSource {
        return adSource
    }

    override fun canShowAd(context: Context, index: Int, callback: AdCallback): Boolean {
        //先进行广告可用逻辑判断, 是否能过显示
        val interAd = interstitialAd
        // The ad must be loaded, AdManager.enabled must be false, the app must be in the
        // foreground and the cached ad still valid; otherwise the caller gets a failure naming the
        // placement.
        return if (interAd != null && interAd.isLoaded && !AdManager.enabled && ActivityLifecycleListener.isInForeground() && isCacheValid()) {

            (interAd.adListener as AdmobADListener).callback = callback
            interAd.show()
            true
        } else {
            callback.failed("${adPosition.name} Cannot show ad")
            false
        }

    }

    override suspend fun loadAd(context: Context, callback: AdCallback): NativeAdSlot? =
        suspendCancellableCoroutine { continuation ->

            interstitialAd = InterstitialAd(context)
            this.callback = callback

            interstitialAd?.adUnitId = getAdUnitId()
            interstitialAd?.adListener = object : AdmobADListener(callback = callback) {
                override fun onAdClicked() {
                    super.onAdClicked()
                    recordClick()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    AdManager.enabled = false
                    this@AdmobInterstitialSource.callback?.closed()
                }

                // super is skipped, so the load callback hears nothing; fetchAd sees only the null
                // and tries the next source.
                override fun onAdFailedToLoad(error: LoadAdError?) {
                    continuation.resume(null)
                }

                override fun onAdLoaded() {
                    this@AdmobInterstitialSource.onAdLoaded()
                    continuation.resume(this@AdmobInterstitialSource)

                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    recordImpression()
                }
            }
            interstitialAd?.loadAd(AdRequest.Builder().build())


        }
}
