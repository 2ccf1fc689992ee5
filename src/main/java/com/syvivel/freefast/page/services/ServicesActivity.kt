/*
 * Lists servers from the remote config JSON, lets the user pick one and returns it to the caller.
 * init builds the list before onCreate: a default Country at index 0, then one Country per entry
 * of the "citys" array. selectService keeps selectedService and every entry's selected flag in
 * step by matching codes, then refreshes the adapter. While connected, tapping a different server
 * returns it at once with RESULT_OK; otherwise a tap only marks it. Back goes through
 * exitWithResult, which may show a BackToMain ad before returning.
 */
package com.syvivel.freefast.page.services

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ListView
import androidx.databinding.DataBindingUtil
import com.syvivel.freefast.R
import app.ad.loader.AdManager
import app.utils.AnalyticsHelper
import app.utils.RemoteConfigHelper
import app.country.Country
import com.syvivel.freefast.databinding.ActivityVpnServicesBinding
import com.syvivel.freefast.page.base.BaseActivity
import com.syvivel.freefast.page.main.MainViewModel
import app.services.ui.adapter.ServerListAdapter
import app.shadowsocks.core.state.VpnState
import app.ad.callback.NoOpAdCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Server picker. The chosen Country goes back to the caller under KEY_CHOICE_INFO.
 */
class ServicesActivity : BaseActivity() {

    // The first entry is the default (unselected) service
    private val services: ArrayList<Country> = arrayListOf(Country())
    private val selfJob = Job()
    /**
     * Runs on the main thread and is bound to selfJob, so cancelling selfJob cancels anything
     * launched in it.
     */
    private val selfScope = CoroutineScope(selfJob + Dispatchers.Main)
    /**
     * The adapter shares the services list, so changes to it appear after notifyDataSetChanged.
     */
    private val servicesAdapter = ServerListAdapter(services, this)
    private var selectedService: Country
    private lateinit var binding: ActivityVpnServicesBinding
    /**
     * Set only by a tap while connected. A choice made while disconnected therefore comes back
     * through exitWithResult with RESULT_CANCELED, though still carrying the chosen Country.
     */
    private var serviceChanged = false

    init {
        val list = ArrayList<Country>()
        try {

            // If parsing throws, the exception is caught and any entries read before it are still
            // added after the default entry.
            val obj = JSONObject(RemoteConfigHelper.getServerListJson())

            val servers = obj.optJSONArray("citys")

            servers?.let {
                for (i in 0 until it.length()) {
                    val host = it.optJSONObject(i)
                    // A missing name or code becomes an empty string. An element that is not an
                    // object gives null here, and the resulting exception ends the loop.
                    val name = host.optString("name", "")
                    val code = host.optString("code", "")
                    list.add(Country(name, code))
                }
            }

        } catch (e: Exception) {
            e.message
        }
        services.addAll(list)
        // This default is replaced in onCreate by the Country passed in the intent.
        selectedService = Country()
    }

    override fun onBackPressed() {
        exitWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.activity_vpn_services, null, false)
        binding.setAdapter(servicesAdapter)
        binding.setServiceActivity(this)
        setContentView(binding.root)

        // The caller must pass a Country under KEY_CHOICE_INFO, or this cast throws.
        selectService(intent.getSerializableExtra(KEY_CHOICE_INFO) as Country)
        findViewById<ListView>(R.id.servicesList).setOnItemClickListener { _, _, position, _ ->
            val service = services[position]
            // Matching is by code, so tapping any entry that shares the current code does nothing.
            if (service.code == selectedService.code) {
                return@setOnItemClickListener
            }

            if (MainViewModel.sharedState == VpnState.Connected) {
                selectService(service)
                serviceChanged = true
                Intent().apply {
                    putExtra(KEY_CHOICE_INFO, selectedService)
                    if (serviceChanged) {
                        setResult(Activity.RESULT_OK, this)
                    } else {
                        setResult(Activity.RESULT_CANCELED, this)
                    }
                }
                finish()
            } else {
                selectService(service)
            }
        }
        // Preloads the BackToMain ad so exitWithResult may find one ready.
        AdManager.startLoad(AdManager.AdPosition.BackToMain, null)
    }

    fun exitWithResult() {
        AnalyticsHelper.logEvent("future_return")
        val act: () -> Unit = {
            Intent().apply {
                putExtra(KEY_CHOICE_INFO, selectedService)
                if (serviceChanged) {
                    setResult(Activity.RESULT_OK, this)
                } else {
                    setResult(Activity.RESULT_CANCELED, this)
                }
            }
            finish()
        }

        val ad = AdManager.takeAd(AdManager.AdPosition.BackToMain)

        //不加载广告，直接返回
        if (ad == null) {
            // With no ad available, the result is returned at once.
            act.invoke()
        } else {
            // If the ad is shown, act runs from the closed callback, so the activity finishes only
            // after the ad is dismissed. If it is not shown, the activity returns at once and the
            // ad is consumed.
            if (!ad.shouldShowAd(this, DEFAULT_REQUEST_CODE, object : NoOpAdCallback() { override fun closed() = act() })) {
                act.invoke()
                AdManager.consumeAd(AdManager.AdPosition.BackToMain, ad)
            }
        }
    }

    fun selectService(service: Country) {
        selectedService = service
        // Every entry whose code equals the selected one is flagged, so entries with duplicate
        // codes are marked together.
        services.forEach { country ->
            country.selected = country.code == selectedService.code
        }
        // runOnUiThread lets this be called off the main thread while the adapter is still
        // notified on it.
        runOnUiThread { servicesAdapter.notifyDataSetChanged() }
    }

    companion object {
        const val KEY_CHOICE_INFO = "KeyChoiceInfo"
        /**
         * Request code passed to shouldShowAd when the BackToMain ad is shown.
         */
        private const val DEFAULT_REQUEST_CODE = 100
    }

}
