/*
 * Keeps today's click and show counts for one ad placement as JSON in KeyValueStore, keyed by the
 * placement's enum name; the constructor restores the record or resets it for a new day, and save
 * persists changes.
 */
package app.ad.model

import app.ad.loader.AdManager.AdPosition
import app.utils.KeyValueStore
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class AdDailyStats(private val adPosition: AdPosition) {

    var savedTime:Long = 0
    var clickNum:Int = 0
    var showNum:Int = 0
    init {
        val str = KeyValueStore.decodeString(adPosition.name, "")
        if (str.isNullOrEmpty()) {
            // Nothing is written here; the fresh record is stored only when save is called.
            savedTime = System.currentTimeMillis()
            clickNum = 0
            showNum = 0

        } else {
         val jObject = JSONObject(str)

         savedTime = jObject.getLong("savedTime")
         val savedDate = Date(savedTime)
         val nowDate = Date(System.currentTimeMillis())

         val sCal = Calendar.getInstance()
         sCal.time = savedDate
         val nCal = Calendar.getInstance()
         nCal.time = nowDate

         // Counters only carry over within the same day; otherwise they reset
         if (sCal.get(Calendar.ERA) == nCal.get(Calendar.ERA)
            && sCal.get(Calendar.YEAR) == nCal.get(Calendar.YEAR)
            && sCal.get(Calendar.DAY_OF_YEAR) == nCal.get(Calendar.DAY_OF_YEAR)) {
             clickNum = jObject.optInt("clickNum", 0)
             showNum = jObject.optInt("showNum", 0)
         } else {
             // Example: saved at 23:00 yesterday and read at 01:00 today, DAY_OF_YEAR differs, so
             // counts become zero and the reset is stored at once.
             savedTime = System.currentTimeMillis()
             clickNum = 0
             showNum = 0
             save()
         }
        }
    }

    fun save() {
        KeyValueStore.encodeString(adPosition.name, toString())
    }

    /**
     * Its keys must match those read in init, since save stores this string.
     */
    override fun toString(): String {
        val jObject = JSONObject()
        jObject.put("savedTime", savedTime)
        jObject.put("clickNum", clickNum)
        jObject.put("showNum", showNum)
        return jObject.toString()
    }
}
