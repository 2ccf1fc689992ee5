/*
 * Settings for one ad placement: integers cNum and sNum plus its nullable list of sources.
 */
package app.ad.model

data class ADPositionConfig(
    val cNum: Int = 0,
    val sNum: Int = 0,
    val adSources: ArrayList<ADSource>? = null
)
