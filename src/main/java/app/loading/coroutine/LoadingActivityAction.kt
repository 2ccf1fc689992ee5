/*
 * Wraps a LoadingActivity as a no-argument action that finishes its loading when invoked.
 */
package app.loading.coroutine

import com.syvivel.freefast.page.loading.LoadingActivity

class LoadingActivityAction(private val activity: LoadingActivity): () -> Unit {
    override fun invoke() {
        activity.finishLoading()
    }
}
