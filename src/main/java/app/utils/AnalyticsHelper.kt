package app.utils

import android.os.Bundle
import android.util.Log

/**
 * Analytics events go to the Android log; the analytics service itself is not part of this build.
 */
object AnalyticsHelper {

    @JvmStatic
    fun logEvent(event: String, params: Bundle? = null) {
        Log.i("Analytics", if (params == null) event else "$event $params")
    }
}
