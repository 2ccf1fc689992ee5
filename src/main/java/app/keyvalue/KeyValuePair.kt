/*
 * Keeps typed values under string keys in a Room table: each row holds a type tag and raw bytes,
 * which setLong encodes and getLongOrNull decodes, and the nested DAO finds, replaces and deletes
 * rows by key.
 */
package app.keyvalue

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import java.nio.ByteBuffer

@Entity
class KeyValuePair() {
    @PrimaryKey
    var key: String = ""

    // The value is kept as raw bytes, tagged by valueType.
    var valueType: Int = VALUE_TYPE_UNDEFINED
    var value: ByteArray = byteArrayOf()

    /**
     * Reads big-endian bytes by tag, so integer bytes 00 00 01 00 give 256; any other tag gives
     * null.
     */
    fun getLongOrNull(): Long? = when (valueType) {
        VALUE_TYPE_INTEGER  ->ByteBuffer.wrap(value).getInt().toLong()
        VALUE_TYPE_LONG -> ByteBuffer.wrap(value).getLong()
        else -> null
    }

    fun setLong(longValue: Long): KeyValuePair {
        valueType = VALUE_TYPE_LONG
        // Stores eight big-endian bytes; returning this lets a caller chain straight into insert.
        this.value = ByteBuffer.allocate(8).putLong(longValue).array()
        return this
    }

    /**
     * Room ignores this constructor and builds rows through the no-argument one.
     */
    @Ignore
    constructor(key: String) : this() {
        this.key = key
    }

    @Dao
    interface KeyValueDao {
        @Query("SELECT * FROM `KeyValuePair` WHERE `key` = :key")
        fun findByKey(key: String): KeyValuePair?

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insert(pair: KeyValuePair): Long

        /**
         * Returns the number of rows removed, zero when the key is absent.
         */
        @Query("DELETE FROM `KeyValuePair` WHERE `key` = :key")
        fun delete(key: String): Int
    }

    companion object {
        const val VALUE_TYPE_UNDEFINED = 0

        const val VALUE_TYPE_INTEGER = 3
        const val VALUE_TYPE_LONG = 4
    }
}
