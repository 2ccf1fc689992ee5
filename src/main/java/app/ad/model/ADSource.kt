/*
 * One ad unit candidate with its type, unit id, priority and request timeout.
 */
package app.ad.model

data class ADSource(
    val source: String = "",
    val priority: Int = 1,
    val type: String = "",
    val id: String = "",
    val reqTimeOut: Int? = 10,
    val expireTime: Int? = 50
) : Comparable<ADSource> {

    fun getReqTimeOut(): Int {
        // A null reqTimeOut falls back to 10.
        return reqTimeOut ?: 10
    }

    // Higher priority sorts first
    override fun compareTo(other: ADSource): Int {
        // For priorities 5 and 2, 5 returns -1 and sorts ahead.
        return if (this.priority == other.priority) 0
        else if (this.priority > other.priority) -1
        else 1
    }

    companion object {

        const val AD_TYPE_NATIVE = "nat"

        const val AD_TYPE_INTERSTITIAL = "interstitial"

    }
}
