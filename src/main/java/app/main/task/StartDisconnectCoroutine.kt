package app.main.task

import androidx.lifecycle.Lifecycle
import app.shadowsocks.core.VpnAppContext
import app.shadowsocks.core.state.VpnState
import com.syvivel.freefast.page.main.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The disconnect started from the connect button: stops the service, waits (at most 5 s) until it
 * reports Stopped, then opens the result page when showResult is set and the screen is resumed.
 */
class StartDisconnectCoroutine(
    private val viewModel: MainViewModel,
    private val showResult: Boolean,
    private val lifecycle: Lifecycle
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        VpnAppContext.stopService()
        withTimeoutOrNull(5000) {
            while (viewModel.state != VpnState.Stopped) delay(100)
        }
        if (showResult && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            viewModel.toResult()
        }
    }
}
