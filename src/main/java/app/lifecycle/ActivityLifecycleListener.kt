package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.syvivel.freefast.page.loading.LoadingActivity
import com.syvivel.freefast.page.main.MainActivity

/**
 * Follows the app's activities: whether it is in the foreground, whether it was started through the
 * splash, and its returns from the background, which show the splash again (a hot start).
 */
object ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {

    val listeners = ArrayList<OnAppBackgroundListener>()

    private var startedCount = 0
    private var inBackground = false
    private var startedFromLoading = false

    fun isInForeground(): Boolean = startedCount > 0

    fun isStartedFromLoading(): Boolean = startedFromLoading

    /** The splash opens the main screen only when none is there yet. */
    fun canStartMain(): Boolean = !MainActivity.isAlive

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is LoadingActivity) startedFromLoading = true
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1 && inBackground) {
            inBackground = false
            if (activity !is LoadingActivity) {
                activity.startActivity(Intent(activity, LoadingActivity::class.java).putExtra("IsNotFirstStart", "true"))
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        if (startedCount == 0 && !activity.isChangingConfigurations) {
            inBackground = true
            listeners.toList().forEach { it.onAppBackground() }
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
