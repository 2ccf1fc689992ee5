/*
 * Stores long preferences as KeyValuePair rows and notifies registered listeners after each put.
 */
package app.shadowsocks.core.preference

import androidx.preference.PreferenceDataStore
import app.keyvalue.KeyValuePair

/**
 * Settings kept as KeyValuePair rows; registered listeners hear of every change.
 */
class RoomPreferenceDataStore(private val kvPairDao: KeyValuePair.KeyValueDao) : PreferenceDataStore() {
    /**
     * A set, so registering one listener twice still notifies it once.
     */
    private val listeners = HashSet<OnPreferenceChangeListener>()

    /**
     * A missing row, or a null from getLongOrNull, yields defValue.
     */
    override fun getLong(key: String, defValue: Long) = kvPairDao.findByKey(key)?.getLongOrNull() ?: defValue

    override fun putLong(key: String, value: Long) {
        kvPairDao.insert(KeyValuePair(key).setLong(value))
        // Iterates a copy, so a listener may unregister itself while being notified.
        listeners.toList().forEach { it.onPreferenceChanged(this, key) }
    }

    fun registerChangeListener(listener: OnPreferenceChangeListener) {
        listeners.add(listener)
    }

    fun unregisterChangeListener(listener: OnPreferenceChangeListener) {
        listeners.remove(listener)
    }
}
