/*
 * Checks the region list opened from the main screen: its rows and mark, what a tap does when idle
 * and when connected, and how the pick reaches the main screen. Rows come from the list's adapter
 * rather than from laid-out children, so every position can be inspected. The tap helper clicks a
 * row and then lets posted work run. The last test builds the list activity on its own, outside
 * AppHost's stack.
 */
package com.syvivel.freefast

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.country.Country
import app.shadowsocks.core.preference.ShadowsocksSettings
import app.shadowsocks.core.state.VpnState
import com.github.shadowsocks.database.PrivateDatabase
import com.google.android.gms.ads.AdActivity
import com.syvivel.freefast.page.main.MainActivity
import com.syvivel.freefast.page.main.MainViewModel
import com.syvivel.freefast.page.services.ServicesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The region list, picking a region, and reconnecting to it. */
@RunWith(RobolectricTestRunner::class)
class RegionTest {
    private val host = AppHost()

    @After
    fun close() = host.close()

    /**
     * Builds a fresh row view for the position; child 1 holds the name, and child 2 is the mark
     * that is visible on the current region.
     */
    private fun row(list: ListView, position: Int) = list.adapter.getView(position, null, list) as ViewGroup

    private fun names(list: ListView) = (0 until list.adapter.count).map { (row(list, it).getChildAt(1) as TextView).text.toString() }

    private fun marked(list: ListView) = (0 until list.adapter.count).filter { row(list, it).getChildAt(2).visibility == View.VISIBLE }

    private fun tap(list: ListView, position: Int) {
        list.performItemClick(row(list, position), position, position.toLong())
        host.advance(100)
    }

    @Test
    fun pickedRegionShowsOnTheMainScreen() {
        val main = host.startToMain()
        main.binding.regionButton.performClick()
        host.advance(500)
        val services = host.top as ServicesActivity
        val list = services.findViewById<ListView>(R.id.servicesList)
        assertEquals(listOf("AUTO", "United States", "Japan", "Germany"), names(list))
        // AUTO, at position 0, is marked before any pick.
        assertEquals(listOf(0), marked(list))
        tap(list, 2)
        assertEquals(listOf(2), marked(list))
        services.onBackPressed()
        assertTrue("the BackToMain ad shows on leaving", host.until { host.top is AdActivity })
        // Back does not finish the list at once; the list waits under the ad.
        assertFalse(services.isFinishing)
        host.top.onBackPressed()
        assertTrue(host.until { host.top is MainActivity })
        // The list returns RESULT_CANCELED, yet the main screen's region is Japan once the main
        // screen is back on top.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(services).resultCode)
        assertEquals("Japan", main.viewModel.selectedRegion.name)
        host.advance(100)
        assertEquals("Japan", (main.binding.regionButton.getChildAt(1) as TextView).text)
        val flag = main.binding.regionButton.getChildAt(0) as ImageView
        assertEquals(R.mipmap.japan, shadowOf(flag.drawable).createdFromResId)
    }

    @Test
    fun aPickWhileConnectedReconnectsToTheNewRegion() {
        val main = host.startToMain()
        host.connect(main)
        main.binding.regionButton.performClick()
        host.advance(500)
        val services = host.top as ServicesActivity
        // Position 3 is Germany in the list asserted in the previous test.
        tap(services.findViewById(R.id.servicesList), 3)
        assertTrue("a pick while connected returns at once", services.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(services).resultCode)
        assertTrue(host.until { main.viewModel.state == VpnState.Stopped })
        assertTrue(host.until { main.viewModel.state == VpnState.Connected })
        // The connected profile is the one whose id the settings store holds under profileId; the
        // test expects Germany on 18384, the last of AppHost's default ports.
        val profile = PrivateDatabase.profileDao.getById(ShadowsocksSettings.dataStore.getLong("profileId", 0))!!
        assertEquals(18384, profile.remotePort)
        assertEquals("Germany", main.viewModel.regionLabel.get())
    }

    @Test
    fun theCurrentRegionIsMarkedAndTappingItDoesNothing() {
        // AppHost's init set the shared state to Idle, so this test overrides it to Connected
        // before building the list.
        MainViewModel.sharedState = VpnState.Connected
        val intent = Intent(host.app, ServicesActivity::class.java).putExtra(ServicesActivity.KEY_CHOICE_INFO, Country("Japan", "JP"))
        // Built directly, so the activity is not on AppHost's stack and pump never opens or closes
        // it; its result is read from the shadow.
        val services = Robolectric.buildActivity(ServicesActivity::class.java, intent).setup().get()
        val list = services.findViewById<ListView>(R.id.servicesList)
        host.advance(100)
        assertEquals(listOf(2), marked(list))
        // Tapping the already chosen Japan row does not finish the list; tapping United States
        // does, and hands the country back under the same key.
        tap(list, 2)
        assertFalse(services.isFinishing)
        tap(list, 1)
        assertTrue(services.isFinishing)
        val picked = shadowOf(services).resultIntent.getSerializableExtra(ServicesActivity.KEY_CHOICE_INFO) as Country
        assertEquals("US", picked.code)
    }
}
