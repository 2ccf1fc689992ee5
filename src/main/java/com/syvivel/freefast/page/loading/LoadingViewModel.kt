/*
 * Tracks the ad state for the loading screen and turns ad callbacks into LiveData flags that
 * LoadingActivity observes. The activity registers it as a lifecycle observer, so resumed follows
 * pause and resume. The activity also passes callback to AdManager.
 */
package com.syvivel.freefast.page.loading

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import app.ad.callback.NoOpAdCallback
import app.ad.loader.AdManager
import app.ad.model.AdState

class LoadingViewModel : ViewModel(), LifecycleObserver {
    var firstStart = false
    var activity: Activity? = null

    /**
     * Both closed and failed end up setting closedLiveData through updateState; opened raises
     * showingLiveData.
     */
    var callback: NoOpAdCallback? = object : NoOpAdCallback() {
        override fun closed() {
            updateState(AdState.Closed)

            closedLiveData.value = true
        }

        override fun failed(message: String) {
            updateState(AdState.Error)
        }

        override fun opened() {
            updateState(AdState.Showing)

            showingLiveData.value = true
        }
    }

    /**
     * Starts true so that the ad request made in onCreate runs before the first ON_RESUME.
     */
    var resumed = true

    val closedLiveData = MutableLiveData(false)

    val showingLiveData = MutableLiveData(false)

    val errorLiveData = MutableLiveData(false)

    var state = AdState.Loading

    fun updateState(state: AdState) {
        this.state = state

        // Once an ad is showing, another Loading ad is requested with no callback.
        if (this.state == AdState.Showing) {
            AdManager.startLoad(AdManager.AdPosition.Loading, null)
        }

        when (this.state) {
            AdState.Closed, AdState.Error -> {
                closedLiveData.value = true
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Shared by every instance; LoadingActivity overwrites it with 10 before it is used.
         */
        var delaySeconds = 15
    }

    override fun onCleared() {
        super.onCleared()
        callback = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        resumed = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        resumed = true
    }
}
