/*
 * Tests pieces that need no AppHost: the hosts summary, the flag each region row shows, the
 * settings store's long values and listeners, and how key-value rows read as longs. Each test
 * builds only what it uses from Robolectric's application, with no activity stack and no open
 * ports.
 */
package com.syvivel.freefast

import android.view.ViewGroup
import android.widget.ImageView
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceDataStore
import app.country.Country
import app.keyvalue.KeyValuePair
import app.services.ui.adapter.ServerListAdapter
import app.shadowsocks.core.preference.OnPreferenceChangeListener
import app.shadowsocks.core.preference.ShadowsocksSettings
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.preference.HostsSummaryProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

/** The hosts summary, the flag binding and the settings store. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun hostsSummaryCountsTheHosts() {
        val preference = EditTextPreference(app)
        assertEquals("0 hosts", HostsSummaryProvider.provideSummary(preference))
        preference.text = "example.com"
        assertEquals("1 host", HostsSummaryProvider.provideSummary(preference))
        // The newlines and the double space both separate hosts, and neither the empty piece
        // between the two spaces nor the trailing newline counts, so the result is 3.
        preference.text = "example.com\nexample.org  example.net\n"
        assertEquals("3 hosts", HostsSummaryProvider.provideSummary(preference))
    }

    @Test
    fun regionRowsShowTheFlagOfTheirName() {
        // A plain activity serves as the adapter's context.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val regions = arrayListOf(Country("United States", "US"), Country(), Country("", ""), Country("Atlantis", "AT"))
        val adapter = ServerListAdapter(regions, activity)
        val flags = regions.indices.map {
            val row = adapter.getView(it, null, null) as ViewGroup
            shadowOf((row.getChildAt(0) as ImageView).drawable).createdFromResId
        }
        // A default Country gets the smart icon, while an empty name and a name with no flag,
        // Atlantis, both fall back to the unknown icon.
        assertEquals(listOf(R.mipmap.unitedstates, R.mipmap.ic_smart, R.mipmap.ic_unknown, R.mipmap.ic_unknown), flags)
    }

    @Test
    fun theSettingsStoreKeepsLongsAndTellsItsListeners() {
        val changed = ArrayList<String>()
        val listener = object : OnPreferenceChangeListener {
            override fun onPreferenceChanged(store: PreferenceDataStore, key: String) {
                changed.add(key)
            }
        }
        ShadowsocksSettings.dataStore.registerChangeListener(listener)
        ShadowsocksSettings.dataStore.putLong("profileId", 42)
        // Only the put made while the listener was registered is reported, so changed holds one
        // key even though the value changed twice.
        ShadowsocksSettings.dataStore.unregisterChangeListener(listener)
        ShadowsocksSettings.dataStore.putLong("profileId", 43)
        assertEquals(listOf("profileId"), changed)
        assertEquals(43, ShadowsocksSettings.dataStore.getLong("profileId", 0))
        // A missing key returns the caller's default.
        assertEquals(-1, ShadowsocksSettings.dataStore.getLong("missing", -1))
    }

    @Test
    fun longsReadFromIntAndUndefinedRows() {
        val intRow = KeyValuePair("port").apply {
            valueType = KeyValuePair.VALUE_TYPE_INTEGER
            // Stores 1080 as four big-endian bytes, ByteBuffer's default order, in a row marked as
            // an integer; getLongOrNull widens it to 1080L.
            value = ByteBuffer.allocate(4).putInt(1080).array()
        }
        PrivateDatabase.kvPairDao.insert(intRow)
        assertEquals(1080L, PrivateDatabase.kvPairDao.findByKey("port")!!.getLongOrNull())
        // A row with no type or value gives null instead of a number.
        assertNull(KeyValuePair("undefined").getLongOrNull())
    }
}
