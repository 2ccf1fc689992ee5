package app.shadowsocks.core.database

import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query

/**
 * A server the VPN service connects to.
 */
@Entity
class Profile {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var name: String? = ""
    var host: String = ""
    var remotePort: Int = 0
    var password: String = ""
    var method: String = ""
    var userOrder: Long = 0

    @androidx.room.Dao
    interface Dao {
        /** Inserts the profile and returns its id. */
        @Insert
        fun create(value: Profile): Long

        /** The next free userOrder, or null when there are no profiles. */
        @Query("SELECT MAX(`userOrder`) + 1 FROM `Profile`")
        fun nextOrder(): Long?

        @Query("SELECT * FROM `Profile` WHERE `id` = :id")
        fun getById(id: Long): Profile?
    }
}
