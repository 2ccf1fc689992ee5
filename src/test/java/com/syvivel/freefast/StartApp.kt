package com.syvivel.freefast

import com.google.android.gms.ads.AdActivity
import com.syvivel.freefast.page.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): the launcher activity as Android would start it, with a screenshot of
 * each screen it reaches under target/screens. An ad page is closed with back, as a person would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {
    @Test
    fun start() {
        val host = AppHost().launch()
        var screens = 0
        var shown: Any? = null
        host.until(20_000) {
            if (host.top !== shown && !host.top.isFinishing) {
                shown = host.top
                host.advance(if (shown is MainActivity) 2000 else 300)
                host.screenshot("${++screens}-${shown!!.javaClass.simpleName}")
                if (shown is AdActivity) host.top.onBackPressed()
            }
            host.top is MainActivity
        }
        host.close()
    }
}
