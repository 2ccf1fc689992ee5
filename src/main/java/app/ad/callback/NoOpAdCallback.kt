/*
 * AdCallback whose methods all do nothing; it is open, so subclasses override just the events they
 * need.
 */
package app.ad.callback

open class NoOpAdCallback : AdCallback {

    override fun closed() {

    }

    override fun opened() {
    }

    override fun clicked() {
    }

    override fun failed(message: String) {

    }

    override fun loaded() {
    }
}
