/*
 * Describes one server's address, password, method and country, ordered by latency.
 */
package app.country

class ServerProfile(
    val ip: String = "",
    val port: Int = -1,
    val password: String = "",
    val method: String = "",
    val countryCode: String = "",
    val country: String = "",
    var latency: Int? = 0
): Comparable<ServerProfile> {
    override fun compareTo(other: ServerProfile): Int {
        // Equal latencies, including two nulls, give 0; otherwise the larger latency sorts later.
        return if (latency == other.latency) 0 else if (latency!! > other.latency!!) 1 else -1
    }
}
