/*
 * Shows a splash screen whose progress bar fills over a fixed time while a Loading ad is
 * requested, then finishes, opening MainActivity on a first start. Ad callbacks raise LiveData
 * flags in LoadingViewModel. closedObserver here and the two StateObserver instances react to
 * those flags by replacing the running progress animation. A replaced animation never runs its end
 * action, so only the last one to complete can call finishLoading.
 */
package com.syvivel.freefast.page.loading

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.syvivel.freefast.R
import com.syvivel.freefast.databinding.ActivityLoadingBinding
import com.syvivel.freefast.page.base.BaseActivity
import com.syvivel.freefast.page.main.MainActivity
import app.lifecycle.ActivityLifecycleListener
import app.ad.loader.AdManager
import app.utils.AnalyticsHelper
import app.loading.coroutine.loading
import kotlinx.coroutines.launch

class LoadingActivity : BaseActivity() {
    /**
     * Holds the single running progress animation so that a new one can cancel it.
     */
    private var progressAnimator: ValueAnimator? = null

    lateinit var binding: ActivityLoadingBinding
    lateinit var loadingViewModel: LoadingViewModel

    /**
     * When an ad closes or fails, clears the flag so the event is handled once, then fills the bar
     * to max in 100 ms and finishes; starting this animation cancels the long timed fill.
     */
    private val closedObserver = Observer<Boolean> {
        if (it) {
            loadingViewModel.closedLiveData.value = false
            animateProgress(100L, binding.loadingProgressbar.max) {
                finishLoading(this)
            }
        }
    }

    private val showingObserver = StateObserver(0, this)

    private val errorObserver = StateObserver(1, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.activity_loading, null, false)
        setContentView(binding.root)

        loadingViewModel = LoadingViewModel()
        lifecycle.addObserver(loadingViewModel)

        // A launch without the IsNotFirstStart extra counts as a first start.
        val firstStart = intent.getStringExtra("IsNotFirstStart") == null

        val loadingTimeInSeconds = 10

        // delaySeconds lives in the companion, so it is shared by every LoadingViewModel; it also
        // sets the length of the timed fill below.
        LoadingViewModel.delaySeconds = loadingTimeInSeconds
        loadingViewModel.firstStart = firstStart
        // The Loading ad is requested with the view model's callback only while the view model
        // still sees the activity as resumed.
        loadingViewModel.viewModelScope.launch {
            if (loadingViewModel.resumed) {
                AdManager.startLoad(AdManager.AdPosition.Loading, loadingViewModel.callback)
                loadingViewModel.loading()
            }
        }

        AdManager.startLoad(AdManager.AdPosition.Home, null)

        val ini = intent.getStringExtra("IsNotFirstStart")
        if (ini == null) {
            AnalyticsHelper.logEvent("futureCo")

        } else {
            AnalyticsHelper.logEvent("futureHo")

        }

        val delayedTime: Long = 200
        // 10 s × 1000 + 200 gives a 10200 ms fill, which ends in finishLoading unless another
        // animation replaces it first.
        val time = LoadingViewModel.delaySeconds * 1000L + delayedTime


        animateProgress(time, binding.loadingProgressbar.max) {
            finishLoading(this)
        }

        loadingViewModel.activity = this
        // observeForever ignores the lifecycle, so these observers stay attached until onDestroy
        // removes them.
        loadingViewModel.closedLiveData.observeForever(closedObserver)
        loadingViewModel.showingLiveData.observeForever(showingObserver)
        loadingViewModel.errorLiveData.observeForever(errorObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        progressAnimator?.cancel()
        loadingViewModel.activity = null
        loadingViewModel.closedLiveData.removeObserver(closedObserver)
        loadingViewModel.showingLiveData.removeObserver(showingObserver)
        loadingViewModel.errorLiveData.removeObserver(errorObserver)
    }

    /**
     * Back presses are ignored while loading.
     */
    override fun onBackPressed() {

    }

    /**
     * MainActivity is started only on a first start and when
     * ActivityLifecycleListener.canStartMain() agrees; the activity finishes in every case.
     */
    fun finishLoading(
        loadingActivity: LoadingActivity = this
    ) {
        // start main activity

        if (loadingActivity.loadingViewModel.firstStart && ActivityLifecycleListener.canStartMain()) {

            loadingActivity.startActivity(Intent(loadingActivity, MainActivity::class.java))
        }
        loadingActivity.finish()
    }

    /**
     * Animates from the bar's current progress, so a shorter follow-up continues where the last
     * one stopped; for example, at 40 of max 100, a closed ad runs 40 to 100 in 100 ms.
     */
    fun animateProgress(duration: Long, toProgress: Int, onEnd: () -> Unit) {
        progressAnimator?.cancel()
        progressAnimator = ValueAnimator.ofInt(binding.loadingProgressbar.progress, toProgress).apply {
            this.duration = duration
            addUpdateListener { valueAnimator ->
                binding.loadingProgressbar.progress = valueAnimator.animatedValue as Int
            }
            addListener(object : AnimatorListenerAdapter() {
                // Cancelling an animator also calls onAnimationEnd, so this flag keeps a replaced
                // animation from running its onEnd.
                var cancelled = false
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    cancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (!cancelled) {
                        onEnd()
                    }
                }
            })
        }
        progressAnimator!!.start()
    }
}
