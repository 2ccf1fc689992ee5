/*
 * Called when the app's last started activity stops, outside configuration changes.
 */
package app.lifecycle

interface OnAppBackgroundListener {
    fun onAppBackground()
}
