package app.main.task

import app.shadowsocks.core.state.VpnState
import com.syvivel.freefast.page.main.MainViewModel

/**
 * A state change posted by [MainViewModel.setState]; connect is true when the state comes from a
 * new binding to the service.
 */
class ApplyStateTask(
    private val viewModel: MainViewModel,
    private val state: VpnState,
    private val connect: Boolean
) : Runnable {
    override fun run() {
        viewModel.setVpnState(state)
    }
}
