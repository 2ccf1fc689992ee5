/*
 * Clears the view model flag it watches and replaces LoadingActivity's progress animation.
 */
package com.syvivel.freefast.page.loading

import androidx.lifecycle.Observer

// index 0 handles the showing state, index 1 the error state
class StateObserver(private val index: Int, private val activity: LoadingActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        when (index) {
            0 -> {
                if (value) {
                    activity.loadingViewModel.showingLiveData.value = false

                    // Animating to the current progress freezes the bar and cancels the timed
                    // fill, so the screen does not finish while the ad is shown.
                    activity.animateProgress(100L, activity.binding.loadingProgressbar.progress) {}
                }
            }
            1 -> {
                if (value) {
                    activity.loadingViewModel.errorLiveData.value = false

                    // Fills the bar in 500 ms with no end action, because the cancelled timed fill
                    // no longer calls finishLoading.
                    activity.animateProgress(500L, activity.binding.loadingProgressbar.max) {}
                }
            }

            else -> throw NullPointerException()
        }
    }
}
