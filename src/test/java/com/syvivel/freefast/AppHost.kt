package com.syvivel.freefast

import android.app.Activity
import android.app.Service
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowVpnService
import app.ad.loader.AdManager
import app.shadowsocks.core.VpnAppContext
import app.shadowsocks.core.state.VpnState
import com.google.android.gms.ads.AdActivity
import com.syvivel.freefast.page.main.MainActivity
import com.syvivel.freefast.page.main.MainViewModel
import com.syvivel.freefast.page.result.ResultPageActivity
import app.utils.RemoteConfigHelper
import org.json.JSONObject
import java.io.File
import java.net.ServerSocket
import java.time.Duration

/**
 * Plays Android's part for the app under Robolectric: starts the launcher activity from the
 * manifest, creates each activity and service that the app starts, returns results, and advances
 * the main looper. The server nodes' ports are opened on this machine.
 */
class AppHost(openPorts: List<Int> = listOf(18381, 18382, 18383, 18384)) {
    val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Int>>()
    private val services = HashMap<String, ServiceController<out Service>>()
    private val listeners = openPorts.map { ServerSocket(it) }
    private var startId = 0

    init {
        // frames (and so animations) follow the clock that advance() moves, not each idle
        ShadowChoreographer.setPaused(true)
        // the app's singletons outlive a test in Robolectric's class loader: start each one clean
        for (name in listOf("adQueues", "loadJobs")) {
            (AdManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
        AdManager.enabled = false
        // the user gave the VPN consent before; a test may set the consent screen's intent
        ShadowVpnService.setPrepareResult(null)
        MainViewModel.sharedState = VpnState.Idle
    }

    val activities get() = stack.map { it.first.get() }

    val top: Activity get() = stack.last().first.get()

    fun launch(): AppHost {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(intent, -1)
        return this
    }

    /** Hands AdManager the bundled ad config with the position's ad unit id emptied (the ad SDK refuses it). */
    fun withoutAd(position: String) {
        val config = JSONObject(RemoteConfigHelper.getAdConfigJson())
        config.getJSONObject(position).getJSONArray("adSources").getJSONObject(0).put("id", "")
        AdManager.updateConfig(AdManager.parseConfig(config))
    }

    /** Launches the app and closes the splash ad, as a person would, up to the main screen bound to its service. */
    fun startToMain(): MainActivity {
        launch()
        until { top is AdActivity || top is MainActivity }
        if (top is AdActivity) top.onBackPressed()
        until { (top as? MainActivity)?.viewModel?.shadowsocksConnection?.service != null }
        advance(100)
        return top as MainActivity
    }

    /** Taps the main screen's connect button and waits until the service reports Connected. */
    fun tapConnect(main: MainActivity): Boolean {
        main.binding.connectButton.performClick()
        return until { main.viewModel.state == VpnState.Connected }
    }

    /** Connects from the main screen, then closes the Connecting ad and the result page after it. */
    fun connect(main: MainActivity) {
        tapConnect(main)
        until { top is AdActivity }
        top.onBackPressed()
        until { top is ResultPageActivity }
        top.onBackPressed()
        until { top is MainActivity }
    }

    /** Advances the main looper in 50 ms steps, letting background work in between. */
    fun advance(millis: Long) {
        var left = millis
        do {
            Thread.sleep(2)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(50, left)))
            pump()
            left -= 50
        } while (left > 0)
    }

    /** Advances until [done] holds, at most [millis]. */
    fun until(millis: Long = 20_000, done: () -> Boolean): Boolean {
        var waited = 0L
        while (!done() && waited < millis) {
            advance(50)
            waited += 50
        }
        return done()
    }

    private fun pump() {
        while (true) {
            val started = stack.lastOrNull()?.let { shadowOf(top).nextStartedActivityForResult }
            if (started != null) {
                // only the app's own pages: the home screen and system dialogs are not part of it
                if (started.intent.component != null) open(started.intent, started.requestCode)
                continue
            }
            val service = shadowOf(app).nextStartedService ?: break
            // Robolectric lists bindService calls among started services too: those it binds itself
            if (service.action == "com.github.shadowsocks.SERVICE") continue
            val name = service.component!!.className
            val controller = services.getOrPut(name) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<Service>, service).create()
            }
            controller.withIntent(service).startCommand(0, ++startId)
        }
        closeFinished()
    }

    private fun open(intent: android.content.Intent, requestCode: Int) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack.lastOrNull()?.first?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.lastOrNull()?.first?.stop()
        stack.add(controller to requestCode)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun closeFinished() {
        while (stack.isNotEmpty() && top.isFinishing) {
            val (controller, requestCode) = stack.removeAt(stack.size - 1)
            val finished = controller.get()
            controller.pause()
            val below = stack.lastOrNull()
            below?.first?.restart()
            if (below != null && requestCode >= 0) {
                shadowOf(below.first.get()).callOnActivityResult(requestCode, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
            }
            below?.first?.resume()
            controller.stop().destroy()
        }
        // an activity below the top that finished itself
        stack.filter { it.first.get().isFinishing }.forEach {
            stack.remove(it)
            it.first.destroy()
        }
    }

    /** Sends the app to the background and brings it back, as the launcher would. */
    fun backgroundAndReturn() {
        stack.last().first.pause().stop()
        advance(100)
        stack.last().first.restart().resume()
        advance(100)
    }

    fun screenshot(name: String) {
        val view: View = top.window.decorView
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 360, 640)
        val bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Ends the run: the service stops, every activity is destroyed and the ports close. */
    fun close() {
        VpnAppContext.stopService()
        advance(100)
        stack.reversed().forEach { (controller, _) -> controller.pause().stop().destroy() }
        listeners.forEach { it.close() }
    }
}
