package app.main.task

import app.ad.model.AdState
import app.ad.model.NativeAdSlot
import com.syvivel.freefast.page.main.MainViewModel

/**
 * Shows the Connecting-position ad after a connect; one that cannot be shown puts the ad state to
 * Error.
 */
class PendingShowTask(private val viewModel: MainViewModel, private val ad: NativeAdSlot) : Runnable {
    override fun run() {
        val activity = viewModel.activity
        if (activity == null || !ad.shouldShowAd(activity, 0, viewModel.connectionCallback)) {
            viewModel.updateAdState(AdState.Error)
        }
    }
}
