/*
 * A single shared no-argument action whose invoke does nothing.
 */
package app.loading.coroutine

object NoOpAction: () -> Unit {
    override fun invoke() {

    }
}
