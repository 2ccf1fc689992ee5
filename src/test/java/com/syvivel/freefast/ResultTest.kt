/*
 * Reaches the result page in two ways, after a connect and its ad, or straight from the main
 * screen's view model, and checks its texts, image, ad frame and buttons. The text helper reads
 * from whichever activity is on top, so it is called only once the result page is there.
 */
package com.syvivel.freefast

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.shadowsocks.core.state.VpnState
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.syvivel.freefast.page.main.MainActivity
import com.syvivel.freefast.page.result.ResultPageActivity
import com.syvivel.freefast.page.services.ServicesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The result page, its texts, its button and its native ad. */
@RunWith(RobolectricTestRunner::class)
class ResultTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    private fun text(id: Int) = host.top.findViewById<TextView>(id).text.toString()

    @Test
    fun connectedResultPageButtonOpensTheRegionList() {
        val main = host.startToMain()
        assertTrue(host.tapConnect(main))
        // The connect ad comes first, and closing it opens the result page.
        host.until { host.top is AdActivity }
        host.top.onBackPressed()
        assertTrue(host.until { host.top is ResultPageActivity })
        host.advance(500)
        assertEquals("Connected", text(R.id.resultText))
        assertEquals("Change servers", text(R.id.changeServer))
        assertEquals(R.mipmap.ic_connect, shadowOf(host.top.findViewById<ImageView>(R.id.resultImg).drawable).createdFromResId)
        // With an ad loaded, the frame's first child is the native ad view rather than a
        // placeholder.
        assertTrue(host.top.findViewById<FrameLayout>(R.id.resultAdFrame).getChildAt(0) is UnifiedNativeAdView)
        host.top.findViewById<TextView>(R.id.changeServer).performClick()
        assertTrue(host.until { host.top is ServicesActivity })
    }

    @Test
    fun disconnectedResultPageButtonConnectsAndKeepsThePlaceholderWithoutAnAd() {
        // Empties the result position's ad unit id before launch, so no native ad can load and the
        // placeholder image is still there after a full second.
        host.withoutAd("resultPosition")
        val main = host.startToMain()
        // Opens the result page without connecting, so it shows the disconnected texts.
        main.viewModel.toResult()
        assertTrue(host.until { host.top is ResultPageActivity })
        host.advance(1000)
        assertEquals("Disconnected", text(R.id.resultText))
        assertEquals("Speed up", text(R.id.changeServer))
        val frame = host.top.findViewById<FrameLayout>(R.id.resultAdFrame)
        assertEquals(R.mipmap.ic_nat_ad_holder, shadowOf((frame.getChildAt(0) as ImageView).drawable).createdFromResId)
        host.top.findViewById<TextView>(R.id.changeServer).performClick()
        // In the disconnected state the button returns to the main screen and starts a connection.
        assertTrue(host.until { host.top is MainActivity })
        assertTrue(host.until { main.viewModel.state == VpnState.Connected })
    }

    @Test
    fun backReturnsWithoutAction() {
        val main = host.startToMain()
        main.viewModel.toResult()
        host.until { host.top is ResultPageActivity }
        host.top.findViewById<ImageView>(R.id.returnImg).performClick()
        assertTrue(host.until { host.top is MainActivity })
        host.advance(1000)
        // Only the main screen is left: the return image closes the page without opening anything,
        // and no connection starts.
        assertEquals(listOf(MainActivity::class.java), host.activities.map { it.javaClass })
        assertTrue(main.viewModel.state != VpnState.Connecting)
    }
}
