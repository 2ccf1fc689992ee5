/*
 * Top-level ad configuration: integers cNum and sNum plus optional settings for five placements.
 */
package app.ad.model

data class ADWFConfig(
    val cNum: Int = 0,
    val sNum: Int = 0,
    val loadingPosition: ADPositionConfig? = null,
    val connectPosition: ADPositionConfig? = null,
    val backToMainPosition: ADPositionConfig? = null,
    val homePosition: ADPositionConfig? = null,
    val resultPosition: ADPositionConfig? = null
)
