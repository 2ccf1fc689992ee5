/*
 * Runs AdManager against the default ad configuration under Robolectric, with an AppHost for
 * activities and timing. Each test records the ad callback's events in order and checks an
 * interstitial's show and close, the show and click caps with the click ban, queue order and
 * expiry, waterfall fallback, the daily counter reset and config parsing.
 */
package com.syvivel.freefast

import android.widget.Button
import app.ad.callback.NoOpAdCallback
import app.ad.loader.AdManager
import app.ad.loader.AdManager.AdPosition
import app.ad.model.ADSource
import app.ad.model.AdDailyStats
import app.ad.model.AdmobInterstitialSource
import app.ad.model.AdmobNativeAd
import app.utils.KeyValueStore
import app.utils.RemoteConfigHelper
import com.google.android.gms.ads.AdActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ad waterfall, its caps, ban, queues and sources. */
@RunWith(RobolectricTestRunner::class)
class AdWaterfallTest {
    private val host = AppHost()
    private val events = ArrayList<String>()
    /**
     * Failures are recorded as their message, so a refused load shows up as "Limited".
     */
    private val callback = object : NoOpAdCallback() {
        override fun opened() { events.add("opened") }
        override fun closed() { events.add("closed") }
        override fun failed(message: String) { events.add(message) }
        override fun loaded() { events.add("loaded") }
    }

    @After
    fun close() = host.close()

    /**
     * Replaces the Home position's source list in the default config and applies it; each argument
     * must be a JSON object string.
     */
    private fun homeSources(vararg sources: String) {
        val config = JSONObject(RemoteConfigHelper.getAdConfigJson())
        config.getJSONObject("homePosition").put("adSources", JSONArray(sources.map { JSONObject(it) }))
        AdManager.updateConfig(AdManager.parseConfig(config))
    }

    /**
     * A native Home ad whose id is p plus its priority, made to look loaded minutesAgo minutes
     * earlier: loaded(5, 51) is 51 minutes old.
     */
    private fun loaded(priority: Int, minutesAgo: Long = 0) = AdmobNativeAd(AdPosition.Home, ADSource(priority = priority, id = "p$priority"))
        .apply { lastLoadTime = System.currentTimeMillis() - minutesAgo * 60_000 }

    @Test
    fun anInterstitialLoadsShowsAndCloses() {
        val main = host.startToMain()
        AdManager.startLoad(AdPosition.BackToMain, callback)
        host.advance(100)
        val ad = AdManager.takeAd(AdPosition.BackToMain) as AdmobInterstitialSource
        assertTrue(ad.shouldShowAd(main, 0, callback))
        assertTrue(host.until { host.top is AdActivity })
        assertTrue("one interstitial at a time", AdManager.enabled)
        assertEquals(1, AdManager.counters[AdPosition.BackToMain]!!.showNum)
        host.top.onBackPressed()
        host.advance(100)
        // Only the first two events and the last are fixed; others may come in between.
        assertEquals(listOf("loaded", "opened"), events.take(2))
        assertEquals("closed", events.last())
        assertFalse(AdManager.enabled)
    }

    @Test
    fun capsAndTheClickBanLimitPositions() {
        host.startToMain()
        // Eight shows are enough to hit Home's sNum in the default config; Result, with no shows,
        // stays free.
        AdManager.counters[AdPosition.Home]!!.showNum = 8
        assertTrue("the position's sNum", AdManager.isLimited(AdPosition.Home))
        assertFalse(AdManager.isLimited(AdPosition.Result))
        // Ten clicks on Result limit Loading too, so the click cap counts across positions.
        AdManager.counters[AdPosition.Result]!!.clickNum = 10
        assertTrue("the global cNum", AdManager.isLimited(AdPosition.Loading))
        // Refused while limited, giving the first event, Limited; clearing every counter
        // afterwards lets loadResult load.
        AdManager.loadConnecting(callback)
        AdManager.counters.values.forEach { it!!.clickNum = 0; it.showNum = 0 }
        AdManager.loadResult(callback)
        host.advance(100)
        assertEquals(listOf("Limited", "loaded"), events)
        val ad = AdManager.takeAd(AdPosition.Result) as AdmobNativeAd
        val view = ad.createAdView("small")!!
        view.findViewById<Button>(R.id.ad_call_to_action).performClick()
        assertFalse("one click is no ban", AdManager.isLimited(AdPosition.Home))
        // The second click sets the ban: Home becomes limited, and limitTime in KeyValueStore
        // holds a time more than 47 hours ahead.
        view.findViewById<Button>(R.id.ad_call_to_action).performClick()
        assertEquals(2, AdManager.counters[AdPosition.Result]!!.clickNum)
        assertTrue("the second click bans for 48 hours", AdManager.isLimited(AdPosition.Home))
        assertTrue(KeyValueStore.decodeValue("limitTime", 0) > System.currentTimeMillis() + 47 * 3_600_000L)
    }

    @Test
    fun queuesServeTheHighestPriorityAndDropExpiredAds() {
        // The 51-minute-old ad is dropped although its priority 5 is highest; the rest come out by
        // falling priority, 3, 2, 1, then none.
        listOf(loaded(1), loaded(3), loaded(2), loaded(5, minutesAgo = 51)).forEach { AdManager.addAd(AdPosition.Home, it) }
        assertEquals(listOf(3, 2, 1), List(3) { AdManager.takeAd(AdPosition.Home)!!.getAdSource().priority })
        assertNull(AdManager.takeAd(AdPosition.Home))
    }

    @Test
    fun theWaterfallMovesOnFromAFailingOrSlowSource() {
        // The first source yields no ad, so the waterfall loads the second, and only that one.
        homeSources("""{"type":"nat","id":""}""", """{"type":"nat","id":"second"}""")
        AdManager.startLoad(AdPosition.Home, null)
        host.advance(100)
        assertEquals("second", AdManager.takeAd(AdPosition.Home)!!.getAdSource().id)
        assertNull(AdManager.takeAd(AdPosition.Home))

        // A reqTimeOut of 0 gives the first source no time and the banner entry yields no ad, so
        // the third source supplies it; startLoad returns a job to wait on.
        homeSources("""{"type":"nat","id":"slow","reqTimeOut":0}""", """{"type":"banner","id":"unknown"}""", """{"type":"nat","id":"next","priority":2}""")
        val job = AdManager.startLoad(AdPosition.Home, null)!!
        host.until { job.isCompleted }
        assertEquals("next", AdManager.takeAd(AdPosition.Home)!!.getAdSource().id)
    }

    @Test
    fun dailyStatsResetOnANewDay() {
        val yesterday = System.currentTimeMillis() - 24 * 3_600_000L
        // Daily stats are stored per position as JSON with savedTime, clickNum and showNum; a
        // day-old entry is reset both in memory and in the store.
        KeyValueStore.encodeString("Home", """{"savedTime":$yesterday,"clickNum":2,"showNum":5}""")
        assertEquals(0, AdDailyStats(AdPosition.Home).showNum)
        assertEquals(0, JSONObject(KeyValueStore.decodeString("Home", "")!!).getInt("showNum"))
        KeyValueStore.encodeString("Home", """{"savedTime":${System.currentTimeMillis()},"clickNum":2,"showNum":5}""")
        AdDailyStats(AdPosition.Home).apply {
            assertEquals(2, clickNum)
            assertEquals(5, showNum)
        }
    }

    @Test
    fun malformedConfigEntries() {
        val noCaps = AdManager.parseConfig(JSONObject("""{"homePosition":{"adSources":[{"type":"nat","id":"x"}]}}"""))
        // Missing caps parse as 0, and a cap of 0 limits the position at once.
        assertEquals(0, noCaps.sNum)
        assertEquals("x", noCaps.homePosition!!.adSources!![0].id)
        AdManager.updateConfig(noCaps)
        assertTrue("missing caps are 0", AdManager.isLimited(AdPosition.Home))
        try {
            AdManager.parseConfig(JSONObject("""{"homePosition":{"adSources":["nat"]}}"""))
            // An AssertionError is not a JSONException, so it escapes the catch and fails the test
            // if parsing succeeds.
            throw AssertionError("a source that is not an object aborts the parse")
        } catch (expected: JSONException) {
        }
    }
}
