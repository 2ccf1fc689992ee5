/*
 * Holds the state that native ad slots share: load time, callback and per-position counters kept
 * in AdManager. onAdLoaded stamps the time and registers the ad, and isCacheValid then measures
 * that time against the source's expireTime. shouldShowAd combines freshness with the global
 * enabled flag and the foreground state before deferring to canShowAd.
 */
package app.ad.model

import android.content.Context
import app.ad.callback.AdCallback
import app.ad.loader.AdManager
import app.ad.loader.AdManager.AdPosition
import app.lifecycle.ActivityLifecycleListener
import app.utils.KeyValueStore

abstract class BaseNativeAd(
    @JvmField val adPosition: AdPosition
) : NativeAdSlot {

    /**
     * Stays 0 until a load succeeds, which makes isCacheValid false.
     */
    @JvmField
    var lastLoadTime: Long = 0L

    /**
     * Counted per instance, so the two-click rule applies to clicks on this ad object only.
     */
    private var clickCount = 0

    @JvmField
    var callback: AdCallback? = null

    fun recordClick() {
        callback?.clicked()

        // A position with no counter entry is skipped.
        AdManager.counters[adPosition]?.apply {
            clickNum += 1
            save()
        }

        // from the second click on, store a time two days ahead under "limitTime"
        clickCount += 1
        // Every click from the second onward pushes the stored limit forward again.
        if (clickCount >= 2) {
            KeyValueStore.encodeValue(
                "limitTime",
                System.currentTimeMillis() + 172800000L
            )
        }
    }

    override fun shouldShowAd(
        context: Context,
        index: Int,
        callback: AdCallback
    ): Boolean {
        // If the flag is set, the app is in the background or the cache has expired, the method
        // returns false without asking canShowAd.
        return if (AdManager.enabled
            || !ActivityLifecycleListener.isInForeground() ||
            !isCacheValid()
        ) {
            false
        } else {
            canShowAd(context, index, callback)
        }
    }

    override fun isCacheValid(): Boolean {
        val loadTime = lastLoadTime
        val now = System.currentTimeMillis()
        val expireTime = getAdSource().expireTime ?: 50
        // With the default of 50 minutes, an ad loaded at time T stays valid up to and including T
        // + 3,000,000 ms.
        return loadTime + 60 * 1000L * expireTime >= now
    }



    fun onAdLoaded() {
        // Stamped before the ad is registered and before loaded() fires, so anyone reacting to
        // either sees a fresh cache.
        lastLoadTime = System.currentTimeMillis()

        AdManager.addAd(adPosition, this)

        callback?.loaded()
    }


    fun getAdUnitId(): String {
        val resId = getAdSource().id
        // A null id and an empty id both become an empty string.
        return if (resId.isNullOrEmpty()) {
            ""
        } else {
            resId
        }
    }

    fun recordImpression() {
        // While this flag is true, shouldShowAd returns false for every BaseNativeAd until a close
        // clears it.
        if (this is AdmobInterstitialSource) {
            AdManager.enabled = true
        }
        callback?.opened()

        AdManager.counters[adPosition]?.apply {
            showNum += 1
            save()
        }
    }

}
