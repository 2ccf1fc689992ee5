/*
 * Tries a placement's sources in list order, building a native or interstitial slot from each
 * source's type, and stops at the first load that returns a slot before its timeout.
 */
package app.ad.loader

import app.ad.callback.AdCallback
import app.ad.loader.AdManager.AdPosition
import app.ad.model.ADSource
import app.ad.model.AdmobInterstitialSource
import app.ad.model.AdmobNativeAd
import app.ad.model.NativeAdSlot
import com.syvivel.freefast.app.SyviVelApplication
import kotlinx.coroutines.withTimeoutOrNull

suspend fun fetchAd(
    adSources: ArrayList<ADSource>,
    adPosition: AdPosition,
    callback: AdCallback,
) {

    for (adSource in adSources) {

        // The limit is in seconds: a reqTimeOut of 10 gives 10000 ms, and a timeout yields null
        // just like a failed load.
        val result = withTimeoutOrNull(1000L * adSource.getReqTimeOut()) {
            val adSlot: NativeAdSlot? = when (adSource.type) {
                ADSource.AD_TYPE_NATIVE -> AdmobNativeAd(
                    adPosition = adPosition,
                    adSource = adSource
                )

                ADSource.AD_TYPE_INTERSTITIAL -> AdmobInterstitialSource(
                    adPosition = adPosition,
                    adSource = adSource
                )

                else -> null
            }
            // Unknown types produce no slot, so the loop moves to the next source.
            if (adSlot == null) return@withTimeoutOrNull null

            adSlot.loadAd(SyviVelApplication.instance, callback)
        }

        // Stop at the first source that delivers an ad
        result?.let {
            return
        }
    }


}
