/*
 * Event contract through which ad slots report open, click, close, failure and load.
 */
package app.ad.callback

interface AdCallback {
    fun opened()
    fun clicked()
    fun closed()
    fun failed(message: String)
    fun loaded()

    companion object {
        const val DEFAULT_CODE = 0
    }
}
