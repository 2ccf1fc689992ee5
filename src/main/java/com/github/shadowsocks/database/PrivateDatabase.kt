/*
 * Holds one Room database with profiles and key-value settings, opened lazily on the first DAO
 * access.
 */
package com.github.shadowsocks.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.keyvalue.KeyValuePair
import app.shadowsocks.core.database.Profile
import com.syvivel.freefast.app.SyviVelApplication

@Database(entities = [Profile::class, KeyValuePair::class], version = 1, exportSchema = false)
abstract class PrivateDatabase : RoomDatabase() {
    abstract fun profileDao(): Profile.Dao
    abstract fun keyValuePairDao(): KeyValuePair.KeyValueDao

    companion object {
        /**
         * Needs SyviVelApplication.instance set first; allowMainThreadQueries lets the settings
         * store's synchronous reads and writes run on the main thread.
         */
        private val instance by lazy {
            Room.databaseBuilder(SyviVelApplication.instance, PrivateDatabase::class.java, "private.db")
                .allowMainThreadQueries()
                .build()
        }

        val profileDao get() = instance.profileDao()

        val kvPairDao get() = instance.keyValuePairDao()
    }
}
