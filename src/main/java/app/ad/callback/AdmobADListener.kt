/*
 * Adapts the AdMob AdListener to AdCallback, forwarding clicks, closes, failures, loads and opens
 * to the optional callback after the base handler runs; a null callback silences them.
 */
package app.ad.callback

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

open class AdmobADListener(var callback: AdCallback? = null) : AdListener() {

    override fun onAdClicked() {
        super.onAdClicked()
        this.callback?.clicked()


    }

    override fun onAdClosed() {
        super.onAdClosed()

        this.callback?.closed()
    }

    override fun onAdFailedToLoad(error: LoadAdError?) {
        super.onAdFailedToLoad(error)
        // The LoadAdError is not passed on; callers always receive the fixed text LoadedError.
        this.callback?.failed("LoadedError")
    }

    override fun onAdImpression() {
        super.onAdImpression()

    }

    override fun onAdLoaded() {
        super.onAdLoaded()



        this.callback?.loaded()


    }

    override fun onAdOpened() {
        super.onAdOpened()
        this.callback?.opened()
    }
}
