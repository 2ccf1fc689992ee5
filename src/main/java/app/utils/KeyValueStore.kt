/*
 * String and long keys share one file, so each key must be read with the type it was written with,
 * or the getter throws.
 */
package app.utils

import android.content.Context
import com.syvivel.freefast.app.SyviVelApplication

/**
 * Small persistent key-value store (ad counters, the click ban) kept in the app's SharedPreferences.
 */
object KeyValueStore {

    private val preferences
        get() = SyviVelApplication.instance.getSharedPreferences("key_value_store", Context.MODE_PRIVATE)

    fun decodeString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun encodeString(key: String, value: String) {
        // apply updates memory now and disk later, so a decode that follows sees the value.
        preferences.edit().putString(key, value).apply()
    }

    fun decodeValue(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun encodeValue(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }
}
