/*
 * Follows the launch through the splash activity, its ad and the main screen, including a return
 * from the background, and checks how ad positions depend on the config that is handed over. Times
 * are read from SystemClock's uptime, which moves with the looper time that AppHost advances.
 */
package com.syvivel.freefast

import android.os.SystemClock
import app.ad.loader.AdManager
import app.ad.loader.AdManager.AdPosition
import app.ad.model.ADWFConfig
import app.utils.RemoteConfigHelper
import com.google.android.gms.ads.AdActivity
import com.syvivel.freefast.page.loading.LoadingActivity
import com.syvivel.freefast.page.main.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start, the splash and its ad, the hot start. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    @Test
    fun splashShowsItsAdAndOpensMainWhenTheAdCloses() {
        val start = SystemClock.uptimeMillis()
        host.launch()
        assertTrue(host.top is LoadingActivity)
        assertTrue(host.until { host.top is AdActivity })
        // The splash ad appears only after at least 2200 ms of looper time.
        assertTrue(SystemClock.uptimeMillis() - start >= 2200)
        // Fifteen seconds under the ad must not end the splash: it stays below the ad and is not
        // finishing.
        host.advance(15_000)
        assertTrue("the splash waits while its ad shows", host.activities.any { it is LoadingActivity && !it.isFinishing })
        host.top.onBackPressed()
        assertTrue(host.until(1000) { host.top is MainActivity })
        // Closing the ad finishes the splash, which leaves the main screen alone on the stack.
        assertEquals(1, host.activities.size)
    }

    @Test
    fun withoutAnAdTheSplashEndsAfterItsMinimumWait() {
        host.withoutAd("loadingPosition")
        val start = SystemClock.uptimeMillis()
        host.launch()
        assertTrue(host.until { host.top is MainActivity })
        val took = SystemClock.uptimeMillis() - start
        // Without an ad, the main screen comes between 2200 and 10,200 ms after launch.
        assertTrue("took $took ms", took in 2200..10_200)
        assertTrue(host.activities.none { it is AdActivity })
    }

    @Test
    fun returnFromBackgroundShowsTheSplashAgainWithoutASecondMain() {
        host.launch()
        host.until { host.top is AdActivity }
        host.top.onBackPressed()
        host.until { host.top is MainActivity }
        host.backgroundAndReturn()
        assertTrue(host.top is LoadingActivity)
        // The splash opened on return carries IsNotFirstStart as the string true.
        assertEquals("true", host.top.intent.getStringExtra("IsNotFirstStart"))
        assertTrue(host.until { host.top is AdActivity })
        host.top.onBackPressed()
        assertTrue(host.until { host.top is MainActivity })
        // Closing this splash returns to the existing main screen rather than adding another.
        assertEquals(listOf(MainActivity::class.java), host.activities.map { it.javaClass })
    }

    @Test
    fun positionsAreLimitedUntilTheConfigIsHandedOver() {
        // An empty config limits the Home position, and the bundled config lifts the limit.
        AdManager.updateConfig(ADWFConfig())
        assertTrue(AdManager.isLimited(AdPosition.Home))
        AdManager.updateConfig(AdManager.parseConfig(JSONObject(RemoteConfigHelper.getAdConfigJson())))
        assertFalse(AdManager.isLimited(AdPosition.Home))
    }
}
