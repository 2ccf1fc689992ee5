/*
 * Told the key that changed and the data store holding it.
 */
package app.shadowsocks.core.preference

import androidx.preference.PreferenceDataStore

interface OnPreferenceChangeListener {
    fun onPreferenceChanged(store: PreferenceDataStore, key: String)
}
