/*
 * Runs the main connection screen. It inflates the data-bound layout, hands itself to a shared
 * MainViewModel and binds once to the shadowsocks service class chosen by the configured service
 * mode, with the view model as the connection callback. Results from the VPN permission request,
 * the region chooser and request code 102 end in the view model's startConnect or reconnect. The
 * view model reports back through onStateChanged, which resets the connect widgets and then styles
 * them for the new VpnState, and through durationText, which feeds the timer. Each resume may load
 * a native Home ad, at most one shown per ten seconds.
 */
package com.syvivel.freefast.page.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.airbnb.lottie.LottieAnimationView
import com.syvivel.freefast.R
import app.ad.loader.AdManager
import app.ad.model.AdmobNativeAd
import app.lifecycle.ActivityLifecycleListener
import app.callback.StateListener
import app.utils.AnalyticsHelper
import app.country.Country
import com.syvivel.freefast.databinding.ActivityMainBinding
import com.syvivel.freefast.page.base.BaseActivity
import com.syvivel.freefast.page.services.ServicesActivity
import com.github.shadowsocks.bg.ProxyService
import com.github.shadowsocks.bg.TransproxyService
import com.github.shadowsocks.bg.VpnService
import app.shadowsocks.core.preference.ShadowsocksSettings
import app.shadowsocks.core.state.VpnState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : BaseActivity(), StateListener {
    lateinit var viewModel: MainViewModel
    lateinit var binding: ActivityMainBinding

    /**
     * Time in ms when a native ad view was last added. Starting at 0 makes the first resume pass
     * the ten-second check.
     */
    private var lastAdShownTime = 0L
    /**
     * Ad now shown in homeAdFrame, kept so clearHomeAd can destroy it.
     */
    private var homeAd: AdmobNativeAd? = null
    /**
     * Ad-loading coroutine. onResume starts no second one while this is active.
     */
    private var adJob: Job? = null

    // The timer text shows the view model's durationText.
    private val timerShown = object : Observable.OnPropertyChangedCallback() {
        // The property may be set off the main thread, so the TextView is updated through
        // runOnUiThread.
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            runOnUiThread { findViewById<TextView>(R.id.connectTimeTx).text = viewModel.durationText.get() }
        }
    }

    /**
     * A granted result under this code starts the connection.
     */
    @JvmField val requestCodeVpn = 100
    private val requestCodeService = 101

    /**
     * The chooser gets the current region, and its reply comes back to onActivityResult under
     * requestCodeService.
     */
    fun openServiceChoice() {
        val choiceRegion = viewModel.selectedRegion
        val intent = Intent(this, ServicesActivity::class.java)
        intent.putExtra(ServicesActivity.KEY_CHOICE_INFO, choiceRegion)
        startActivityForResult(intent, requestCodeService)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestCodeVpn) {
            if (resultCode == Activity.RESULT_OK) {
                AnalyticsHelper.logEvent("future_pe1")
                viewModel.startConnect()
            }
            // Returning here keeps the VPN result from reaching super.
            return
        } else if (requestCode == requestCodeService) {
            if (data != null) {
                // The chooser must return its Country under the same key it was given. A
                // missing or different extra makes this cast throw.
                val newRegion = data.getSerializableExtra(ServicesActivity.KEY_CHOICE_INFO) as Country
                // Only a different region code drops the state to Idle. Picking the same region
                // keeps the current state.
                if (viewModel.selectedRegion.code != newRegion.code) {
                    viewModel.setVpnState(VpnState.Idle)
                }

                // The region and label are stored whenever data comes back, even if the result is
                // not RESULT_OK.
                viewModel.selectedRegion = newRegion
                viewModel.regionLabel.set(newRegion.name)
            }
            if (resultCode == Activity.RESULT_OK) {
                // Runs in the view model's scope, so the reconnect is tied to the view model and
                // not to this activity's lifecycle.
                viewModel.viewModelScope.launch {
                    viewModel.reconnect()
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                // When already connected, this result opens the region chooser. Otherwise it
                // starts a connection.
                if (MainViewModel.sharedState === VpnState.Connected) {
                    openServiceChoice()
                } else {
                    viewModel.startConnect()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Sends the user to the home screen without calling super, so Back never finishes this
     * activity.
     */
    override fun onBackPressed() {
        val i = Intent(Intent.ACTION_MAIN)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        i.addCategory(Intent.CATEGORY_HOME)
        startActivity(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAlive = true

        binding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.activity_main, null, false)
        setContentView(binding.root)
        // The provider returns the same view model across recreations, so its activity reference
        // is reassigned on every create.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        viewModel.activity = this
        binding.setViewModel(viewModel)
        binding.setMainActivity(this)
        lifecycle.addObserver(viewModel)
        ActivityLifecycleListener.listeners.add(viewModel)
        // Each create starts the screen in Idle, whatever the view model held.
        viewModel.setState(VpnState.Idle)

        // Bind once to the service class that matches the configured service mode
        val context: Context? = viewModel.activity
        if (context != null) {
            val connection = viewModel.shadowsocksConnection
            // The view model outlives recreation, so this flag stops a second bind. The check then
            // throws IllegalStateException if a callback is already set.
            if (!connection.connectionActive) {
                connection.connectionActive = true
                check(connection.callback == null)
                connection.callback = viewModel
                // Any other mode string throws UnknownError and aborts onCreate.
                val serviceClass = when (ShadowsocksSettings.serviceMode) {
                    "proxy" -> ProxyService::class.java
                    "vpn" -> VpnService::class.java
                    "transproxy" -> TransproxyService::class.java
                    else -> throw UnknownError()
                }
                val intent = Intent(context, serviceClass).setAction("com.github.shadowsocks.SERVICE")
                // bound records whether bindService accepted the request.
                connection.bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            }
        }

        ShadowsocksSettings.dataStore.registerChangeListener(viewModel)
        // Registers this activity so onStateChanged receives the view model's state changes.
        MainViewModel.listeners.add(this)
        viewModel.durationText.addOnPropertyChangedCallback(timerShown)

    }

    override fun onDestroy() {
        super.onDestroy()
        isAlive = false
        // Destroys the shown ad and empties the frame before the views go away.
        clearHomeAd()
        viewModel.durationText.removeOnPropertyChangedCallback(timerShown)
    }


    override fun onResume() {
        super.onResume()
        // skipResumeLog suppresses exactly one resume event and then resets itself.
        if (skipResumeLog) {
            skipResumeLog = false
        } else {
            AnalyticsHelper.logEvent("future_main")
        }

        // Example: an ad shown at t=0 blocks a resume at 8000 ms, while a resume at 12000 ms loads
        // again.
        if (System.currentTimeMillis() - lastAdShownTime < 10_000L) return
        if (adJob?.isActive == true) return

        // lifecycleScope cancels this job when the activity is destroyed.
        adJob = lifecycleScope.launch {
            // runCatching also catches the cancellation thrown from join or delay, so a cancelled
            // job is logged instead of rethrown.
            val result = runCatching {
                // startLoad may return no job. Then nothing is awaited and the wait is only the
                // delay below.
                AdManager.startLoad(AdManager.AdPosition.Home, null)?.join()
                delay(600)

                // Leaving the screen during the wait returns from launch, which skips the log line
                // and leaves the ad untaken.
                if (lifecycle.currentState != Lifecycle.State.RESUMED) return@launch

                val ad = AdManager.takeAd(AdManager.AdPosition.Home)

                if (ad is AdmobNativeAd) {
                    // Clearing first destroys any previous ad before the new one replaces it.
                    clearHomeAd()
                    val nativeView = ad.createAdView("big")
                    if (nativeView == null) {
                        showAdPlaceholder()
                    } else {
                        homeAd = ad
                        // Only a real ad view sets the timestamp. After a placeholder, the next
                        // resume tries again at once.
                        lastAdShownTime = System.currentTimeMillis()
                        findViewById<FrameLayout>(R.id.homeAdFrame)
                            .addView(nativeView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    }
                } else {
                    showAdPlaceholder()
                }
            }
            // Logs "null" when the ad job finished without an error
            Log.i("homeAdJob", result.exceptionOrNull().toString())
        }
    }

    /**
     * Removes every child of the frame, placeholder included, then destroys and forgets the held
     * ad.
     */
    fun clearHomeAd() {
        findViewById<FrameLayout>(R.id.homeAdFrame).removeAllViews()
        homeAd?.destroy()
        homeAd = null
    }

    /**
     * Shown when no native ad or no ad view is available. It replaces whatever the frame held.
     */
    private fun showAdPlaceholder() {
        clearHomeAd()
        val img = ImageView(this).apply {
            setImageResource(R.mipmap.ic_nat_ad_holder)
            scaleType = ImageView.ScaleType.FIT_XY
        }
        findViewById<FrameLayout>(R.id.homeAdFrame).addView(img)
    }

    companion object {
        /**
         * Set true on create and false on destroy. It is shared by all instances.
         */
        var isAlive: Boolean = false
        var skipResumeLog: Boolean = false
    }

    /**
     * Every state first hides the connecting group, shows the plain image and stops both
     * animations. Each branch then sets only what differs, and states not listed keep that reset.
     */
    override fun onStateChanged(oldVpnState: VpnState, newVpnState: VpnState) {
        runOnUiThread {
            val connectingGroup = this.findViewById<Group>(R.id.connectingGroup)
            connectingGroup.visibility = View.GONE
            val unConnectImg = this.findViewById<ImageView>(R.id.unConnectImg)
            unConnectImg.visibility = View.VISIBLE
            val connectBgLottie = this.findViewById<LottieAnimationView>(R.id.connectBgLottie)
            connectBgLottie.cancelAnimation()
            val connectBgBtn = this.findViewById<ImageView>(R.id.connectBgBtn)
            connectBgBtn.clearAnimation()
            when (newVpnState) {
                VpnState.Connecting -> {
                    this.findViewById<TextView>(R.id.connectTimeTx).setTextColor(this.resources.getColor(R.color.main_not_connect_tx_color))
                    this.findViewById<ImageView>(R.id.vpnStateImg).setImageResource(R.mipmap.ic_connecting_hint)

                    val unConnectImg = this.findViewById<ImageView>(R.id.unConnectImg)
                    unConnectImg.visibility = View.INVISIBLE
                    val connectingGroup = this.findViewById<Group>(R.id.connectingGroup)
                    connectingGroup.visibility = View.VISIBLE

                    val connectBgLottie = this.findViewById<LottieAnimationView>(R.id.connectBgLottie)
                    connectBgLottie.progress = 0f
                    // A speed of 2/15 ≈ 0.133 makes the Lottie run 7.5 times slower than its
                    // authored length.
                    connectBgLottie.speed = (2.0 / 15).toFloat()
                    this.findViewById<LottieAnimationView>(R.id.connectBgLottie).playAnimation()

                    val connectBgBtn = this.findViewById<ImageView>(R.id.connectBgBtn)
                    // One clockwise turn about the view's center every 2000 ms, repeated until
                    // clearAnimation in the next state change.
                    val rotateAnimation = RotateAnimation(0F, 359F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
                    rotateAnimation.duration = 2000
                    rotateAnimation.repeatCount = Animation.INFINITE
                    rotateAnimation.interpolator = LinearInterpolator()
                    connectBgBtn.startAnimation(rotateAnimation)
                }
                VpnState.Stopping -> {
                    val unConnectImg = this.findViewById<ImageView>(R.id.unConnectImg)
                    unConnectImg.visibility = View.INVISIBLE
                    val connectingGroup = this.findViewById<Group>(R.id.connectingGroup)
                    connectingGroup.visibility = View.VISIBLE

                    val connectBgLottie = this.findViewById<LottieAnimationView>(R.id.connectBgLottie)
                    // Starting at the last frame with speed -1 plays the Lottie backward at normal
                    // speed.
                    connectBgLottie.progress = 1f
                    connectBgLottie.speed = -1f
                    this.findViewById<LottieAnimationView>(R.id.connectBgLottie).playAnimation()

                    this.findViewById<TextView>(R.id.connectTimeTx).setTextColor(this.resources.getColor(R.color.main_not_connect_tx_color))

                    val connectBgBtn = this.findViewById<ImageView>(R.id.connectBgBtn)
                    // Angles from 359 to 0 turn the button counter-clockwise, opposite to
                    // Connecting.
                    val rotateAnimation = RotateAnimation(359F, 0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
                    rotateAnimation.duration = 2000
                    rotateAnimation.repeatCount = Animation.INFINITE
                    rotateAnimation.interpolator = LinearInterpolator()
                    connectBgBtn.startAnimation(rotateAnimation)
                }
                VpnState.Connected -> {
                    // The reset has already hidden the connecting group and stopped the
                    // animations, so only images and the timer color change.
                    this.findViewById<ImageView>(R.id.vpnStateImg).setImageResource(R.mipmap.ic_connected_hint)
                    this.findViewById<ImageView>(R.id.unConnectImg).setImageResource(R.mipmap.ic_main_connected)
                    this.findViewById<TextView>(R.id.connectTimeTx).setTextColor(this.resources.getColor(R.color.main_fore_color))
                }
                VpnState.Stopped, VpnState.Idle -> {
                    // Stopped and Idle share the disconnected images and the muted timer color.
                    this.findViewById<ImageView>(R.id.vpnStateImg).setImageResource(R.mipmap.ic_disconnect_hint)
                    this.findViewById<ImageView>(R.id.unConnectImg).setImageResource(R.mipmap.ic_main_unconnect)
                    this.findViewById<TextView>(R.id.connectTimeTx).setTextColor(this.resources.getColor(R.color.main_not_connect_tx_color))
                }
            }
        }
    }
}
