/*
 * Loads one AdMob unified native ad for an ad position and turns it into a view. loadAd suspends
 * until the loader reports either a loaded ad, which is stored in nativeAd, registered through
 * onAdLoaded and returned, or a load failure, which returns null. The two listeners forward
 * impressions, clicks and closes to the BaseNativeAd bookkeeping and to the callback set at the
 * start of loadAd. createAdView only produces a view after a successful load, and destroy releases
 * the loaded ad.
 */
package app.ad.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.ad.callback.AdCallback
import app.ad.loader.AdManager
import app.utils.RemoteConfigHelper
import com.syvivel.freefast.R
import com.syvivel.freefast.app.SyviVelApplication
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * adSource supplies both the ad unit id used for the request and the expireTime that BaseNativeAd
 * uses to judge cache freshness.
 */
class AdmobNativeAd(
    adPosition: AdManager.AdPosition,
    private val adSource: ADSource
) : BaseNativeAd(adPosition) {

    /**
     * Null until onUnifiedNativeAdLoaded runs, and createAdView returns null while it is.
     */
    var nativeAd: UnifiedNativeAd? = null

    override fun getAdSource(): ADSource = adSource

    /**
     * The callback is stored before the request because onAdLoaded, recordClick, recordImpression
     * and onAdClosed all read it from the base class. The coroutine resumes with this object on
     * success and with null on failure.
     */
    override suspend fun loadAd(context: Context, callback: AdCallback): NativeAdSlot? {
        this.callback = callback
        return suspendCancellableCoroutine { cont ->
            val builder = AdLoader.Builder(context, getAdUnitId())
            // Both listeners hold the same continuation: the loaded listener resumes it with this
            // object, and the ad listener resumes it with null on failure.
            val adLoader = builder.forUnifiedNativeAd(LoadedListener(cont, this, callback, context))
                .withAdListener(NativeAdListener(cont, this, callback, context))
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Always false, so shouldShowAd in the base class never returns true for this type.
     */
    override fun canShowAd(context: Context, index: Int, callback: AdCallback): Boolean {
        return false
    }

    /**
     * The order matters: onAdLoaded stamps lastLoadTime and adds this ad to AdManager before the
     * suspended loadAd returns it to its caller.
     */
    class LoadedListener(
        private val cont: CancellableContinuation<NativeAdSlot?>,
        private val owner: AdmobNativeAd,
        private val callback: AdCallback,
        context: Context?
    ) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
            owner.nativeAd = ad
            owner.onAdLoaded()
            cont.resume(owner)
        }
    }

    /**
     * Receives lifecycle events for ads built by the loader, and only onAdFailedToLoad touches the
     * continuation.
     */
    class NativeAdListener(
        val cont: CancellableContinuation<NativeAdSlot?>,
        private val owner: AdmobNativeAd,
        private val callback: AdCallback,
        context: Context?
    ) : AdListener() {

        override fun onAdImpression() {
            super.onAdImpression()
            // Counts a show for this position and fires the callback's opened().
            owner.recordImpression()
        }

        override fun onAdClicked() {
            super.onAdClicked()
            // Fires clicked() and counts the click, and from the second click onward it also
            // writes the limitTime value.
            owner.recordClick()
        }

        /**
         * The callback used here is the one stored on the base class, not the one passed to this
         * listener's constructor.
         */
        override fun onAdClosed() {
            super.onAdClosed()
            val baseAd: BaseNativeAd = owner
            // AdManager.enabled is cleared only when the owner is also an AdmobInterstitialSource.
            if (baseAd is AdmobInterstitialSource) {
                AdManager.enabled = false
            }
            baseAd.callback?.closed()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Resumes with null so loadAd returns null instead of hanging.
            cont.resume(null)
        }
    }

    /**
     * Does nothing when no ad has loaded.
     */
    fun destroy() {
        nativeAd?.destroy()
    }

    /**
     * "small" inflates small_nat_view; "big" inflates big_nat_view and also binds a media view.
     * Any other type, or no loaded ad, yields null.
     */
    fun createAdView(type: String): View? {
        var adView: UnifiedNativeAdView? = null
        //创建view
        if (type == "small") {
            if (nativeAd != null) {
                // Inflated from the application context with no parent, so the caller must attach
                // the returned view itself.
                adView = LayoutInflater.from(SyviVelApplication.instance)
                    .inflate(R.layout.small_nat_view, null) as UnifiedNativeAdView
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_app_icon)
                // body_cover is optional in the layout. When present, whether it is clickable and
                // focusable in touch mode follows RemoteConfigHelper.isOnlyInstall().
                val body_cover = adView.findViewById<View>(R.id.body_cover)
                if (body_cover != null) {
                    body_cover.isClickable = RemoteConfigHelper.isOnlyInstall()
                    body_cover.isFocusableInTouchMode = RemoteConfigHelper.isOnlyInstall()
                }
                //标题
                (adView.headlineView as TextView).text = nativeAd!!.headline
                //描述内容
                if (nativeAd!!.body == null) {
                    //隐藏描述内容
                    adView.bodyView.visibility = View.INVISIBLE
                } else {
                    adView.bodyView.visibility = View.VISIBLE
                    (adView.bodyView as TextView).text = nativeAd!!.body
                }
                //显示内容
                if (nativeAd!!.callToAction == null) {
                    // INVISIBLE rather than GONE keeps the space of a missing asset, so the rest
                    // of the layout does not shift.
                    adView.callToActionView.visibility = View.INVISIBLE
                } else {
                    adView.callToActionView.visibility = View.VISIBLE
                    (adView.callToActionView as Button).text = nativeAd!!.callToAction
                }
                //图标
                if (nativeAd!!.icon == null) {
                    adView.iconView.visibility = View.INVISIBLE
                } else {
                    (adView.iconView as ImageView).setImageDrawable(nativeAd!!.icon.drawable)
                    adView.iconView.visibility = View.VISIBLE
                }
                // Runs after every asset view is assigned and filled, so the ad view has all of
                // them registered when it receives the ad.
                adView.setNativeAd(nativeAd!!)
            }
        } else if (type == "big") {
            //大图 自定义view
            if (nativeAd != null) {
                adView = LayoutInflater.from(SyviVelApplication.instance)
                    .inflate(R.layout.big_nat_view, null) as UnifiedNativeAdView
                // Only the big layout binds a media view, and its content comes from mediaContent
                // below.
                adView.mediaView = adView.findViewById(R.id.ad_media)
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_app_icon)
                val body_cover = adView.findViewById<View>(R.id.body_cover)
                if (body_cover != null) {
                    body_cover.isClickable = RemoteConfigHelper.isOnlyInstall()
                    body_cover.isFocusableInTouchMode = RemoteConfigHelper.isOnlyInstall()
                }
                //标题
                (adView.headlineView as TextView).text = nativeAd!!.headline
                //媒体视图
                adView.mediaView.setMediaContent(nativeAd!!.mediaContent)
                //描述内容
                if (nativeAd!!.body == null) {
                    //隐藏描述内容
                    adView.bodyView.visibility = View.INVISIBLE
                } else {
                    adView.bodyView.visibility = View.VISIBLE
                    (adView.bodyView as TextView).text = nativeAd!!.body
                }
                //显示内容
                if (nativeAd!!.callToAction == null) {
                    adView.callToActionView.visibility = View.INVISIBLE
                } else {
                    adView.callToActionView.visibility = View.VISIBLE
                    (adView.callToActionView as Button).text = nativeAd!!.callToAction
                }
                //图标
                if (nativeAd!!.icon == null) {
                    adView.iconView.visibility = View.INVISIBLE
                } else {
                    (adView.iconView as ImageView).setImageDrawable(nativeAd!!.icon.drawable)
                    adView.iconView.visibility = View.VISIBLE
                }
                adView.setNativeAd(nativeAd!!)
            }
        }
        // Null for an unknown type or when no ad is loaded.
        return adView
    }
}
