package app.utils

import app.country.ServerProfile
import com.syvivel.freefast.app.SyviVelApplication
import org.json.JSONObject

/**
 * Remote-config values. The app ships their defaults in assets/remote_config_defaults.json, which is
 * what a remote-config service answers before any fetch; there is no fetch in this build.
 */
object RemoteConfigHelper {

    private val defaults: JSONObject by lazy {
        JSONObject(SyviVelApplication.instance.assets.open("remote_config_defaults.json").bufferedReader().use { it.readText() })
    }

    fun getAdConfigJson(): String = defaults.optJSONObject("adConfig")?.toString() ?: "{}"

    fun getServerListJson(): String = defaults.optJSONObject("serverList")?.toString() ?: "{}"

    fun isOnlyInstall(): Boolean = defaults.optBoolean("isOnlyInstall", false)

    fun getServerNodes(): List<ServerProfile> {
        val nodes = defaults.optJSONArray("serverNodes") ?: return emptyList()
        return (0 until nodes.length()).mapNotNull { nodes.optJSONObject(it) }.map {
            ServerProfile(
                ip = it.optString("ip"),
                port = it.optInt("port", -1),
                password = it.optString("pw"),
                method = it.optString("method"),
                countryCode = it.optString("countryC"),
                country = it.optString("country")
            )
        }
    }
}
