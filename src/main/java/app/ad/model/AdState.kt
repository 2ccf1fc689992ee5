/*
 * Lifecycle stages an ad can be in, from loading to closed.
 */
package app.ad.model

enum class AdState(name:String) {
    Loading("isLoading"),
    Showing("isShowing"),
    Error("isError"),
    Closed("isClosed"),
    Prepared("Prepared"),
}
