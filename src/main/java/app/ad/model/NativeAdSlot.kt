/*
 * Contract for an ad slot: loadAd suspends and returns the slot or null, shouldShowAd is the gate
 * callers use, and canShowAd holds the check specific to each type.
 */
package app.ad.model

import android.content.Context
import app.ad.callback.AdCallback

interface NativeAdSlot {

    fun getAdSource(): ADSource

    suspend fun loadAd(
        context: Context, callback: AdCallback
    ): NativeAdSlot?

    fun isCacheValid(): Boolean

    fun canShowAd(context: Context, index: Int, callback: AdCallback): Boolean
    fun shouldShowAd(context: Context, index: Int, callback: AdCallback): Boolean
}
