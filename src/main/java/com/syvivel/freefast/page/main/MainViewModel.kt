/*
 * Runs a VPN connect screen: it mirrors the service's state into observable fields for data
 * binding, runs the connect flow, and coordinates ads around it. startConnect gathers the
 * remote-config nodes for the selected region and probes them in parallel. It stores a profile for
 * a random reachable node, while a connecting ad loads for up to 15 s, then starts the service and
 * shows the ad if the screen is resumed. Service callbacks and setState post state changes to the
 * handler, and setVpnState updates the fields, listeners, companion state and a duration timer.
 * Lifecycle events switch traffic polling and the resumed flag, and onCleared releases the service
 * binding.
 */
package com.syvivel.freefast.page.main

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.net.ConnectivityManager
import android.os.DeadObjectException
import android.os.Handler
import android.os.RemoteException
import android.widget.Toast
import androidx.databinding.ObservableField
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceDataStore
import com.syvivel.freefast.app.SyviVelApplication
import com.syvivel.freefast.page.base.BaseActivity
import com.syvivel.freefast.page.result.ResultPageActivity
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.database.PrivateDatabase
import app.ad.loader.AdManager
import app.ad.callback.AdCallback
import app.ad.callback.NoOpAdCallback
import app.ad.model.AdState
import app.callback.StateListener
import app.lifecycle.ActivityLifecycleListener
import app.lifecycle.OnAppBackgroundListener
import app.main.task.ApplyStateTask
import app.main.task.PendingShowTask
import app.utils.AnalyticsHelper
import app.utils.BandwidthFormatter
import app.utils.RemoteConfigHelper
import app.country.Country
import app.country.ServerProfile
import app.shadowsocks.core.VpnAppContext
import app.shadowsocks.core.connection.ShadowsocksConnection
import app.shadowsocks.core.database.Profile
import app.shadowsocks.core.preference.OnPreferenceChangeListener
import app.shadowsocks.core.preference.ShadowsocksSettings
import app.shadowsocks.core.state.VpnState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.sql.SQLException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

class MainViewModel : ViewModel(), LifecycleObserver, ShadowsocksConnection.ConnectionCallback,
    OnPreferenceChangeListener,
    OnAppBackgroundListener {

    /**
     * startConnect and onCleared dereference this with !!, so it must be set before either runs;
     * onCleared sets it to null.
     */
    @JvmField var activity : BaseActivity? = null
    /**
     * True from ON_RESUME until ON_PAUSE; at the end of the connect flow the ad is only taken and
     * shown while this is true.
     */
    var resumed = false
    /**
     * Counts connected time; every state change in setVpnState cancels it.
     */
    var timerJob : Job? = null
    /**
     * The running connect flow, which onAppBackground cancels while it is still active.
     */
    var connectJob : Job? = null
    val handler = Handler()

    /**
     * onCleared unregisters, unbinds and unlinks this connection by hand and then clears its
     * fields.
     */
    var shadowsocksConnection =
        ShadowsocksConnection(handler, true)
    /**
     * setVpnState compares against this and ignores a value equal to it.
     */
    @JvmField var state: VpnState = VpnState.Idle

    var statusText = ObservableField<String>("")
    var buttonText = ObservableField<String>("Connect")
    var regionLabel = ObservableField<String>("AUTO")
    var buttonEnabled = ObservableField(true)

    /**
     * When isDefault() is true, connectProfile uses every node; otherwise it uses only nodes whose
     * countryCode equals this code.
     */
    var selectedRegion = Country()

    /**
     * Leaving the app mid-connect aborts it with the failure toast and a Stopped state; a job that
     * has already completed is left alone, so a finished connection is not reported as failed.
     */
    override fun onAppBackground() {
        connectJob?.let {
            if (it.isActive) {
                it.cancel()
                showConnectFailure()
            }
        }
    }

    /**
     * Maps each event of the connecting ad onto adState; updateAdState turns a close while
     * Connected into the result page.
     */
    var connectionCallback: AdCallback = object : NoOpAdCallback() {
        override fun loaded() {
            updateAdState(AdState.Prepared)
        }
        override fun closed() {
            updateAdState(AdState.Closed)
        }

        override fun failed(message:String) {
           updateAdState(AdState.Error)
        }

        override fun opened() {
            updateAdState(AdState.Showing)
        }
    }
    /**
     * Stores every value, but only Closed acts further, and only while state is Connected; Loading
     * returns before any check.
     */
    fun updateAdState(value: AdState) {
        adState = value
        if (value == AdState.Loading) return
        if(value == AdState.Closed){
            if(state == VpnState.Connected){
                toResult()
            }
        }
    }

    /**
     * preloadAd resets this to Loading before each load.
     */
    var adState: AdState = AdState.Loading

    /**
     * For the result ad, a close queues the next connecting ad and opens the result page whatever
     * the VPN state is.
     */
    var resultCallback: AdCallback = object : NoOpAdCallback() {
        override fun closed() {
            preGetConnectAd()
            toResult()
        }

        override fun clicked() {

        }
        override fun failed(message:String) {
        }
        override fun opened() {

        }
    }

    /**
     * A dead binder goes through reconnect, so the service is stopped, waited for and started
     * again for the selected region.
     */
    override fun onBinderDied() {
            viewModelScope.launch {
                reconnect(this@MainViewModel)
            }
    }

    override fun onServiceDisconnected() {
        setState(VpnState.Idle, false)
    }

    override fun onPreferenceChanged(store: PreferenceDataStore, key: String) {

    }

    /**
     * profileName and msg are ignored; only the state is posted.
     */
    override fun onStateChanged(state: VpnState, profileName: String?, msg: String?) {
        setState(state, false)
    }

    /**
     * A connect already under way locally stays Connecting so the service's older state cannot
     * overwrite it; otherwise the service's int is used as a VpnState ordinal. A
     * DeadObjectException, the service dying between bind and query, counts as Idle.
     */
    override fun onServiceConnected(service: IShadowsocksService) {
        val realState = try {
            if (state == VpnState.Connecting) {
                VpnState.Connecting
            } else {
                VpnState.values()[service.state]
            }
        } catch (e: DeadObjectException) {
            VpnState.Idle
        }
        setState(realState, true)

    }

    var downloadSpeed = ObservableField<String>("0 Mb/s")
    var uploadSpeed = ObservableField<String>("0 Mb/s")
    var durationText = ObservableField<String>("00:00:00")

    /**
     * txRate feeds the upload text and rxRate the download text.
     */
    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        val txSpeed = stats.txRate
        val rxSpeed = stats.rxRate
        uploadSpeed.set(BandwidthFormatter.formatSpeed(txSpeed))
        downloadSpeed.set(BandwidthFormatter.formatSpeed(rxSpeed))
    }

    override fun trafficPersisted(profileId: Long) {

    }

    /**
     * Listeners are called with the old state first and the new one second, before the field
     * changes. Every real change resets the speed and duration texts and stops the timer, so a
     * timer from an earlier connection cannot keep counting.
     */
    fun setVpnState(s: VpnState) {
        if (state == s) {
            return
        }
        for (listener in listeners) {
            listener.onStateChanged(state, s)
        }
        state = s
        sharedState = s
        uploadSpeed.set("0 Mb/s")
        downloadSpeed.set("0 Mb/s")
        durationText.set("00:00:00")
        timerJob?.cancel()
        when (state) {
            VpnState.Connecting -> {
                buttonEnabled.set(false)
                statusText.set("Connecting")
                buttonText.set("Connecting...")
            }

            VpnState.Connected -> {
                buttonEnabled.set(true)
                statusText.set("Connected")
                buttonText.set("Disconnect")
                preGetConnectAd()
                // Counts from zero each time Connected is entered, e.g. seconds = 3725 gives hr 1,
                // min 2, sec 5 and "01:02:05". Hours are not wrapped, so 100 hours shows three
                // digits.
                timerJob = viewModelScope.launch {
                    var seconds = 0
                    while (isActive) {
                        val sec = seconds % 60
                        val min = (seconds / 60) % 60
                        val hr = seconds / 3600

                        durationText.set(
                            "%02d".format(hr)
                                    + ":" + "%02d".format(min)
                                    + ":" + "%02d".format(sec)
                        )
                        delay(1000)
                        seconds++
                    }
                }
            }

            VpnState.Stopping -> {
                buttonEnabled.set(false)
                statusText.set("Disconnect")
                buttonText.set("Disconnect...")
            }

            else -> {
                buttonEnabled.set(true)
                statusText.set("")
                buttonText.set("Connect")
            }
        }

    }


    /**
     * Used on Connected and after the result ad closes, so the next connecting ad is being loaded
     * before it is needed.
     */
    private fun preGetConnectAd(){
        viewModelScope.launch (Dispatchers.Main) {
            AdManager.loadConnecting()
        }
    }

    /**
     * Without an available active network it shows a toast and returns before cancelling ad
     * loading, changing state or logging.
     */
    fun startConnect() {
        val connectivityManager = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val networkAvailable =  activeNetworkInfo?.isAvailable ?: false
        if (!networkAvailable) {
            Toast.makeText(SyviVelApplication.instance, "No Network", Toast.LENGTH_LONG).show()
        }
        if (!networkAvailable) return
        AdManager.cancelLoading()

        // setState only posts to the handler, so Connecting is applied after this method returns.
        viewModelScope.launch {
            setState(VpnState.Connecting)
        }
        AnalyticsHelper.logEvent("future_c")
        // The inner coroutineScope returns only when both connectProfile and preloadAd have
        // finished, so the ad gets up to 15 s while a node is chosen. conn is set only if
        // connectProfile reached its end and stored a profile. The ad step below runs whether or
        // not conn was set.
        connectJob = viewModelScope.launch {
            var conn = false
            coroutineScope {
                launch {
                    coroutineScope {
                        connectProfile {
                            AnalyticsHelper.logEvent("future_t1")
                            conn = true
                        }
                    }
                }
                preloadAd()
            }
            if(conn) realConnect()
            if (resumed) {
                // No ready ad records Error; otherwise PendingShowTask is posted to the handler
                // with this model and the ad.
                val ad = AdManager.takeAd(AdManager.AdPosition.Connecting)
                if (ad == null) {
                    updateAdState(AdState.Error)
                } else {
                    handler.post(PendingShowTask(this@MainViewModel, ad))
                }
            } else {
                updateAdState(AdState.Error)
            }
        }
    }

    /**
     * The timeout is 15000 ms; when it expires, only the waiting stops, because cancelling a join
     * does not cancel the joined job. If loadConnecting returns null, nothing is waited for.
     */
    private suspend fun preloadAd(){
        fun callLoadAd(): Job? {
            updateAdState(AdState.Loading)
            return AdManager.loadConnecting()
        }
        withTimeoutOrNull(TimeUnit.SECONDS.toMillis(15)) {
            callLoadAd()?.join()
        }
    }

    private suspend fun connectProfile(connected: (Boolean) -> Unit){
        // Resumes at once with the list built synchronously from the remote config.
        val connectList = suspendCancellableCoroutine<ArrayList<ServerProfile>> { continuation ->
            val serverList = ArrayList<ServerProfile>()
            if (selectedRegion.isDefault()) {
                serverList.addAll(RemoteConfigHelper.getServerNodes())
            } else {
                for (item in RemoteConfigHelper.getServerNodes()) {
                    if (selectedRegion.code == item.countryCode) {
                        serverList.add(item)
                    }
                }
            }
            continuation.resume(serverList)
        }
        // No node for the region means failure before any probing.
        if (connectList.isEmpty()) {
            showConnectFailure()
            return
        }
        // Suspends until pingAll has set every node's latency on the IO dispatcher.
        suspendCancellableCoroutine<Boolean> { continuation ->
            if (connectList.isEmpty()) {
                continuation.resume(true)
            } else {
                GlobalScope.launch(Dispatchers.IO) {
                    pingAll(connectList)
                    continuation.resume(true)
                }
            }
        }
        if (connectList.size > 1) {
            // compareValues orders by latency ascending, with null before any number.
            connectList.sortWith(ConfigOrderComparator())
        }
        // only servers that answered with a positive latency are candidates
        val reachableList = connectList.filter {
            (it.latency ?: 0) > 0
        }
        // The pick is random among reachable nodes, not the fastest; latencies [40, -1, 120] leave
        // [40, 120], and either may be chosen.
        val bestConfig = if (reachableList.isEmpty()) {
            null
        } else {
            reachableList.random()
        }
        val latency = bestConfig?.latency

        if (bestConfig == null || latency == null) {
            showConnectFailure()
            return
        }
        if (latency <= 0) {
            showConnectFailure()
            return
        }

        // The chosen node's connection fields go into a new row; create returns its id, and
        // userOrder falls back to 0 when nextOrder gives null.
        val profile = Profile()
        profile.host =bestConfig.ip
        profile.remotePort = bestConfig.port
        profile.password = bestConfig.password
        profile.method = bestConfig.method
        profile.name = bestConfig.country
        profile.id = 0
        profile.userOrder = PrivateDatabase.profileDao.nextOrder()?:0
        profile.id = PrivateDatabase.profileDao.create(profile)
        // A database that cannot be opened is rethrown as IOException; another SQLException is
        // printed and leaves profile1 null.
        var profile1: Profile? = null
        try {
            profile1 = PrivateDatabase.profileDao.getById(profile.id)
        } catch (e: SQLiteCantOpenDatabaseException) {
            throw IOException(e)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        // If the stored row cannot be read back, a blank profile is created so profileId still
        // refers to a stored row.
        if (profile1 == null) {
            profile1 = Profile()
            profile1.id = 0
            profile1.userOrder = PrivateDatabase.profileDao.nextOrder()?:0
            profile1.id = PrivateDatabase.profileDao.create(profile1)
        }
        ShadowsocksSettings.dataStore.putLong("profileId", profile1.id)
        // The callback runs only after the profile id has been written to the data store.
        connected.invoke(true)
    }

    private suspend fun pingAll(connectList: ArrayList<ServerProfile>) = coroutineScope {
        // Each node's latency is its TCP connect time in ms (at least 1); a node that does not
        // answer within 3 s gets -1.
        for (server in connectList) {
            // One child coroutine per node, so the probes run concurrently and the enclosing
            // coroutineScope returns when all have finished.
            launch {
                server.latency = try {
                    val start = System.nanoTime()
                    Socket().use { it.connect(InetSocketAddress(server.ip, server.port), 3000) }
                    ((System.nanoTime() - start) / 1_000_000).toInt().coerceAtLeast(1)
                } catch (e: IOException) {
                    -1
                }
            }
        }
    }

    private inner class ConfigOrderComparator : Comparator<ServerProfile> {
        override fun compare(o1: ServerProfile, o2: ServerProfile): Int {
            // Same ordering as the sort above: ascending latency, null first.
            return compareValues(o1.latency, o2.latency)
        }
    }


    private fun showConnectFailure(){
        Toast.makeText(SyviVelApplication.instance, "Connect Fail", Toast.LENGTH_SHORT).show()
        // Posted with connect false, so it lands after the toast call returns.
        setState(VpnState.Stopped, false)
    }
    private fun realConnect(){
        VpnAppContext.startService()
    }

    suspend fun reconnect(model: MainViewModel = this) {
        // Stops the running service and waits (at most 5 s) until it no longer reports Connecting,
        // Connected or Stopping, then connects to the selected region.
        VpnAppContext.stopService()
        withTimeoutOrNull(5000) {
            // A missing service reads as 0 here; the loop polls every 100 ms until the state
            // leaves the ordinal range from Connecting to Stopping.
            while ((model.shadowsocksConnection.service?.state ?: 0) in VpnState.Connecting.ordinal..VpnState.Stopping.ordinal) {
                delay(100)
            }
        }
        model.startConnect()
    }

    fun setState(
        newState: VpnState,
        connect : Boolean = false,
    ) {
        // The change is applied later on the handler's thread, in posting order; connect is passed
        // through to ApplyStateTask.
        handler.post(ApplyStateTask(this, newState, connect))
    }

    fun toResult() {
        viewModelScope.launch {
            // After a 500 ms delay the result page opens only if
            // ActivityLifecycleListener.isStartedFromLoading() holds and an activity is still
            // attached; the request code is 102.
            delay(500)
            if(!ActivityLifecycleListener.isStartedFromLoading()) return@launch
            activity?.let {
                val intent = Intent(it, ResultPageActivity::class.java)
                it.startActivityForResult(intent, 102)
            }
        }
    }

    companion object {
        /**
         * Shared by every instance; onCleared empties it.
         */
        val listeners = ArrayList<StateListener>()
        var sharedState = VpnState.Idle
        fun getState(): VpnState {
            return sharedState
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Polling interval 0 is set while the screen is paused, together with clearing resumed.
        shadowsocksConnection.setPollInterval(0)
        resumed = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Traffic is polled every 500 ms while resumed; a connecting ad load starts and the home
        // ad is shown before cancelLoading is called.
        shadowsocksConnection.setPollInterval(500)
        AdManager.loadConnecting()
        AdManager.showAd(AdManager.AdPosition.Home, null)
        AdManager.cancelLoading()
        resumed = true
    }


    /**
     * Teardown runs in order: unregister the service callback, unbind, unlink the death link, then
     * drop references. A RemoteException from a dead service or an IllegalArgumentException from
     * unbinding is swallowed so the remaining steps still run, and each flag is reset even when
     * its step was skipped.
     */
    override fun onCleared() {
        super.onCleared()
        listeners.clear()
        ShadowsocksSettings.dataStore.unregisterChangeListener(this)
        val connection = shadowsocksConnection
        val context: Context = activity!!
        val service = connection.service
        if (service != null && connection.callbackRegistered) {
            try {
                service.unregisterCallback(connection.serviceCallback)
            } catch (e: RemoteException) {
            }
        }
        connection.callbackRegistered = false
        if (connection.bound) {
            try {
                context.unbindService(connection)
            } catch (e: IllegalArgumentException) {
            }
        }
        connection.bound = false
        if (connection.listenForDeath) {
            connection.binder?.unlinkToDeath(connection, 0)
        }
        connection.binder = null
        connection.service?.stopListeningForBandwidth(connection.serviceCallback)
        connection.service = null
        connection.callback = null
        activity = null
    }
}
