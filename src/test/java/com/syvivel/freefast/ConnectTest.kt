/*
 * Drives the main screen through AppHost from launch through connect, disconnect and failure,
 * checking the view model's state, the button and status texts, the timer, the speed labels and
 * the toasts. Each test builds a fresh AppHost and closes it afterwards, so the service stops and
 * the node ports are freed. Failures come from changing the host's inputs: no network, no open
 * ports, a region without nodes, or a consent screen that must be answered first.
 */
package com.syvivel.freefast

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import app.country.Country
import app.shadowsocks.core.state.VpnState
import com.github.shadowsocks.aidl.TrafficStats
import com.google.android.gms.ads.AdActivity
import com.syvivel.freefast.page.main.MainActivity
import com.syvivel.freefast.page.result.ResultPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/** The main screen connects and disconnects, with timer and speeds. */
@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private var host = AppHost()

    @After
    fun close() = host.close()

    @Test
    fun connectShowsTheConnectedScreenAndTheConnectingAd() {
        val main = host.startToMain()
        assertTrue(host.tapConnect(main))
        // The bound service reports its state as an int, so it is compared with the enum's
        // ordinal.
        val node = main.viewModel.shadowsocksConnection.service!!
        assertEquals(VpnState.Connected.ordinal, node.state)
        assertEquals("Disconnect", main.viewModel.buttonText.get())
        host.advance(1000)
        assertEquals("Connected", main.binding.statusText.text)
        assertEquals("00:00:01", main.findViewById<TextView>(R.id.connectTimeTx).text)
        // The expected texts imply each rate is multiplied by 8 and shown in millions: 250,000 × 8
        // = 2,000,000 gives 2 Mb/s, and 125,000 × 8 gives 1 Mb/s.
        main.viewModel.trafficUpdated(1, TrafficStats(txRate = 250_000, rxRate = 125_000))
        host.advance(100)
        assertEquals("2 Mb/s", main.binding.uploadSpeedText.text)
        assertEquals("1 Mb/s", main.binding.downloadSpeedText.text)
        assertTrue(host.until { host.top is AdActivity })
        host.top.onBackPressed()
        assertTrue("the ad's close opens the result page", host.until { host.top is ResultPageActivity })
    }

    @Test
    fun disconnectStopsTheServiceAndOpensTheResultPage() {
        val main = host.startToMain()
        host.connect(main)
        main.binding.connectButton.performClick()
        host.advance(50)
        // After 50 ms the stop has begun but not ended, so the state is caught in Stopping before
        // until waits for Stopped.
        assertEquals(VpnState.Stopping, main.viewModel.state)
        assertTrue(host.until { main.viewModel.state == VpnState.Stopped })
        assertEquals("Connect", main.viewModel.buttonText.get())
        assertTrue(host.until { host.top is ResultPageActivity })
    }

    @Test
    fun timerCountsHoursMinutesAndSeconds() {
        val main = host.startToMain()
        assertTrue(host.tapConnect(main))
        // This idles the looper directly rather than in AppHost's 50 ms steps; 3725 s is 1 h, 2
        // min (120 s) and 5 s, shown as 01:02:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3725))
        assertEquals("01:02:05", main.viewModel.durationText.get())
    }

    @Test
    fun withoutNetworkNothingStarts() {
        val main = host.startToMain()
        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        main.binding.connectButton.performClick()
        host.advance(1000)
        assertEquals("No Network", ShadowToast.getTextOfLatestToast())
        assertEquals(VpnState.Idle, main.viewModel.state)
    }

    @Test
    fun noReachableNodeFails() {
        // The default host is closed first, which ends its activities, its service and its
        // listeners; the replacement opens none of the node ports, so no node accepts a
        // connection.
        host.close()
        host = AppHost(openPorts = emptyList())
        val main = host.startToMain()
        main.binding.connectButton.performClick()
        assertTrue(host.until { main.viewModel.state == VpnState.Stopped })
        assertEquals("Connect Fail", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRegionWithoutNodesFails() {
        val main = host.startToMain()
        main.viewModel.selectedRegion = Country("Atlantis", "AT")
        main.binding.connectButton.performClick()
        assertTrue(host.until { main.viewModel.state == VpnState.Stopped })
        assertEquals("Connect Fail", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun connectWaitsForTheConsentResult() {
        val main = host.startToMain()
        val consent = Intent("android.net.vpn.CONSENT")
        // A non-null prepare result means consent is still needed, so the tap starts that intent
        // with request code 100 instead of connecting.
        ShadowVpnService.setPrepareResult(consent)
        main.binding.connectButton.performClick()
        assertEquals(100, shadowOf(main).nextStartedActivityForResult.requestCode)
        val before = main.viewModel.state
        // A cancelled consent leaves the state as it was; only RESULT_OK on the same code goes on
        // to connect.
        shadowOf(main).callOnActivityResult(100, Activity.RESULT_CANCELED, null)
        host.advance(500)
        assertEquals(before, main.viewModel.state)
        shadowOf(main).callOnActivityResult(100, Activity.RESULT_OK, null)
        assertTrue(host.until { main.viewModel.state == VpnState.Connected })
    }

    @Test
    fun aBindingMadeWhileConnectingKeepsConnecting() {
        val main = host.startToMain()
        val model = main.viewModel
        val service = model.shadowsocksConnection.service!!
        // This calls the binding callback directly with the already bound service: a Connecting
        // state set in the model survives it, while from Connected the model takes the service's
        // state, read back by its ordinal.
        model.setVpnState(VpnState.Connecting)
        model.onServiceConnected(service)
        host.advance(100)
        assertEquals(VpnState.Connecting, model.state)
        model.setVpnState(VpnState.Connected)
        model.onServiceConnected(service)
        host.advance(100)
        assertEquals("otherwise the service's own state counts", VpnState.values()[service.state], model.state)
    }
}
