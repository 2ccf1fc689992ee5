/*
 * Sets the app-wide instance, then tracks activities and applies the bundled ad configuration.
 */
package com.syvivel.freefast.app

import android.app.Application
import app.ad.loader.AdManager
import app.lifecycle.ActivityLifecycleListener
import app.utils.RemoteConfigHelper
import org.json.JSONObject

class SyviVelApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must come first: RemoteConfigHelper reads its assets through instance.
        instance = this
        registerActivityLifecycleCallbacks(ActivityLifecycleListener)
        AdManager.updateConfig(AdManager.parseConfig(JSONObject(RemoteConfigHelper.getAdConfigJson())))
    }

    companion object {
        lateinit var instance: SyviVelApplication
    }
}
