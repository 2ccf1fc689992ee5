/*
 * Keeps a per-position pool of native ads and decides whether each of five ad positions may load
 * or show more ads. A config parsed from JSON by parseConfig is installed with updateConfig, which
 * also fills positionConfigs and resets counters; until then isLimited reports every position as
 * limited. startLoad launches a waterfall fetch on the main dispatcher unless the position is
 * limited, already holds a valid ad or already has an active job. addAd keeps each queue sorted by
 * ascending source priority, so takeAd and showAd both use the last element.
 */
package app.ad.loader

import app.ad.callback.AdCallback
import app.ad.callback.NoOpAdCallback
import app.ad.model.AdDailyStats
import app.ad.model.ADPositionConfig
import app.ad.model.ADSource
import app.ad.model.ADWFConfig
import app.ad.model.NativeAdSlot
import app.utils.KeyValueStore
import com.syvivel.freefast.app.SyviVelApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Comparator
import java.util.Vector
import org.json.JSONException
import org.json.JSONObject

object AdManager {

    // 开关
    var enabled: Boolean = false

    // 五个独立广告广告队列池
    private val adQueues: MutableMap<AdPosition, Vector<NativeAdSlot>> = mutableMapOf()

    // 计数器
    val counters: MutableMap<AdPosition, AdDailyStats?> = mutableMapOf()

    // 独立的广告位配置
    private val positionConfigs: MutableMap<AdPosition, ADPositionConfig?> = mutableMapOf()

    // 加载任务
    private val loadJobs: MutableMap<AdPosition, Job?> = mutableMapOf()

    /**
     * Holds the global limits and the per-position source lists; updateConfig replaces it as a
     * whole.
     */
    private var config = ADWFConfig()


    fun isLimited(place: AdPosition): Boolean {
        // 检查封禁时间
        if (System.currentTimeMillis() <= KeyValueStore.decodeValue("limitTime", 0L).toLong()) {
            return true
        }

        val cNum = config.cNum
        val sNum = config.sNum

        // 检查总限制（从config获取）
        val totalClick = counters.values.sumOf { it?.clickNum ?: 0 }
        val totalShow = counters.values.sumOf { it?.showNum ?: 0 }

        if (totalClick >= cNum || totalShow >= sNum) {
            return true
        }

        // 检查独立限制
        val posStats = counters[place]
        val posConfig = positionConfigs[place]
        // Both maps are filled only by updateConfig, so a position stays limited until a config
        // has been installed.
        if (posStats == null || posConfig == null) {
            return true
        }

        // 展示次数
        val posSNum  = posConfig.sNum
        // Per-position caps use the same >= rule, so an sNum of 3 blocks the position once showNum
        // reaches 3.
        if (posStats.clickNum >= posConfig.cNum || posStats.showNum >= posSNum) {
            return true
        }

        return false

    }


    /**
     * 清理过期的广告池缓存广告
     */
    fun filterQueue(place: AdPosition) {
        val queue = adQueues[place] ?: return
        if (queue.isEmpty()) return

        // Builds a fresh Vector instead of removing in place, so a queue reference fetched before
        // this call still holds the expired ads.
        val validQueue = Vector<NativeAdSlot>()
        queue.forEach { ad ->
            if (ad.isCacheValid()) {
                validQueue.add(ad)
            }
        }
        adQueues[place] = validQueue
    }

    @Throws(JSONException::class)
    private fun parsePosition(posJson: JSONObject?): ADPositionConfig {
        // A missing position object yields a default ADPositionConfig instead of failing.
        if (posJson == null) return ADPositionConfig()

        // 解析该位置的基础配置
        val cNum = posJson.optInt("cNum", 0)
        val sNum = posJson.optInt("sNum", 0)

        val sourceList = arrayListOf<ADSource>()
        val adSourcesArray = posJson.optJSONArray("adSources")

        if (adSourcesArray != null) {
            for (j in 0 until adSourcesArray.length()) {
                // getJSONObject throws JSONException when an entry is not an object, which is why
                // the method declares it; missing fields fall back to priority 1, a reqTimeOut of
                // 5 and empty strings.
                val source = adSourcesArray.getJSONObject(j)
                sourceList.add(
                    ADSource(
                        source = source.optString("adSource", ""),
                        priority = source.optInt("priority", 1),
                        type = source.optString("type", ""),
                        id = source.optString("id", ""),
                        reqTimeOut = source.optInt("reqTimeOut", 5)
                    )
                )
            }
        }

        return ADPositionConfig(
            cNum = cNum,
            sNum = sNum,
            adSources = sourceList
        )
    }

    @Throws(JSONException::class)
    fun parseConfig(configJson: JSONObject): ADWFConfig {
        // 解析全局配置
        val cNum = configJson.optInt("cNum", 0)
        val sNum = configJson.optInt("sNum", 0)

        // 交给parsePosition解析每个广告位的配置
        val loadingPositionConfig = parsePosition(configJson.optJSONObject("loadingPosition"))
        val connectPositionConfig = parsePosition(configJson.optJSONObject("connectPosition"))
        val backToMainPositionConfig = parsePosition(configJson.optJSONObject("backToMainPosition"))
        val homePositionConfig  = parsePosition(configJson.optJSONObject("homePosition"))
        val resultPositionConfig = parsePosition(configJson.optJSONObject("resultPosition"))

        return ADWFConfig(
            cNum = cNum,
            sNum = sNum,
            loadingPosition = loadingPositionConfig,
            connectPosition = connectPositionConfig,
            backToMainPosition = backToMainPositionConfig,
            homePosition = homePositionConfig,
            resultPosition = resultPositionConfig

        )
    }



    // 按位置填充广告
    fun loadConnecting(c: AdCallback? = null) : Job? {
        return startLoad(AdPosition.Connecting, c)
    }

    // 按位置填充广告
    fun loadResult(c: AdCallback? = null) : Job? {
        return startLoad(AdPosition.Result, c)
    }

    // 启动按位置加载广告任务
    fun startLoad(place: AdPosition, c: AdCallback?) : Job? {

        // 1. 检查限制（按位置）
        if (isLimited(place)) {
            c?.failed("Limited")
            return null
        }

        // 2. 清理过期广告并检查队列
        filterQueue(place)
        val queue = adQueues[place]
        // A cached valid ad ends the call with loaded() and no job, so callers must treat a null
        // return here as success.
        if (!queue.isNullOrEmpty()) {
            c?.loaded()
            return null
        }

        // 3. 检查是否正在加载中
        val existingLoadJob = loadJobs[place]
        if (existingLoadJob != null && existingLoadJob.isActive) {
            // Callers that join an in-flight load get the same Job, but their callback c is not
            // attached to it.
            return loadJobs[place] // 已经在加载中，不重复发起请求
        }

        // 4. 按位置取出广告源列表
        val adSources: ArrayList<ADSource>? = when (place) {
            AdPosition.Loading -> config.loadingPosition?.adSources
            AdPosition.Connecting -> config.connectPosition?.adSources
            AdPosition.BackToMain -> config.backToMainPosition?.adSources
            AdPosition.Home -> config.homePosition?.adSources
            AdPosition.Result -> config.resultPosition?.adSources
        }

        // Copying the list keeps the running fetch from seeing later changes to the config's list.
        val waterFall = arrayListOf<ADSource>()
        if (adSources != null) {
            waterFall.addAll(adSources)
        }

        var job: Job? = null
        // 5. 发起加载请求
        if (waterFall.isNotEmpty()) {
            job = GlobalScope.launch(Dispatchers.Main) { fetchAd(waterFall, place, c ?: NoOpAdCallback()) }
        }
        loadJobs[place] = job
        return loadJobs[place]
    }

    fun takeAd(place: AdPosition): NativeAdSlot? {
        // 1. 检查限制
        if (isLimited(place)) return null

        // 2. 清理过期广告
        filterQueue(place)

        // 3. 优先取出本身位置优先级最高的广告（队列按优先级升序，取末尾）
        val queue = adQueues[place]
        // The last element has the highest priority number because addAd sorts ascending; after
        // ads with priorities 1, 3 and 2 are added, this returns the 3.
        val bestAd = if (queue.isNullOrEmpty()) null else queue.removeAt(queue.size - 1)

        return bestAd
    }

    /**
     * Shows the position's best ad if it can be shown now, and only then takes it out of the queue.
     */
    fun showAd(place: AdPosition, c: AdCallback?): Boolean {
        if (isLimited(place)) return false
        filterQueue(place)
        // Peeks without removing, so an ad that shouldShowAd declines stays in the queue for the
        // next attempt.
        val ad = adQueues[place]?.lastOrNull() ?: return false
        if (!ad.shouldShowAd(SyviVelApplication.instance, 0, c ?: NoOpAdCallback())) return false
        consumeAd(place, ad)
        return true
    }

    fun consumeAd(place: AdPosition, ad: NativeAdSlot) {
        // Removes by equality and does nothing if the ad is no longer queued.
        adQueues[place]?.remove(ad)
    }

    // 取消开屏广告位的加载任务
    fun cancelLoading() {
        // Only the Loading job is cancelled, and its entry stays in loadJobs; because a cancelled
        // job is no longer active, the next startLoad for Loading launches a new one.
        loadJobs[AdPosition.Loading]?.cancel()
    }

    fun addAd(place: AdPosition, ad: NativeAdSlot) {
        // 1. 获取或创建该位置的广告队列
        val queue = adQueues[place] ?: Vector()

        // 2. 将广告加入队列
        queue.add(ad)

        // 3. 每次加入广告池后，都将队列中的广告按优先级重新排序（低到高）
        if (queue.size > 1) {
            // The list sort is stable, so ads with equal priority keep insertion order and takeAd
            // returns the most recently added of them.
            queue.sortWith(AdSourceComparator())
        }
        // 4. 更新回 Map
        adQueues[place] = queue
    }

    // 独立的 Comparator 类
    private class AdSourceComparator : Comparator<NativeAdSlot> {
        override fun compare(a: NativeAdSlot, b: NativeAdSlot): Int {
            val priorityA = a.getAdSource().priority
            val priorityB = b.getAdSource().priority
            // Sorts ascending by the source's priority integer, so a larger number ends up later
            // in the queue and is taken first.
            return priorityA.compareTo(priorityB)  // 升序：小的优先级在前
        }
    }

    fun updateConfig(newConfig: ADWFConfig) {
        config = newConfig

        // 将解析到的广告位配置同步到 positionConfigs
        val allPositions = AdPosition.values()
        allPositions.forEach { place ->
            when (place) {
                AdPosition.Loading -> positionConfigs[place] = config.loadingPosition
                AdPosition.Connecting -> positionConfigs[place] = config.connectPosition
                AdPosition.BackToMain -> positionConfigs[place] = config.backToMainPosition
                AdPosition.Home -> positionConfigs[place] = config.homePosition
                AdPosition.Result -> positionConfigs[place] = config.resultPosition
            }
            // Counters for every position are replaced on each config update, so any counts
            // gathered before are dropped.
            counters[place] = AdDailyStats(place)
        }

    }

    /**
     * 广告位置
     */
    enum class AdPosition(var isLoading: Boolean = false) {
        Loading,
        Connecting,
        BackToMain,
        Home,
        Result
    }
}
