/*
 * Sorts presence text into online or not; only exact, case-sensitive matches in onlineLabels
 * count, so null gives false.
 */
package app.support

abstract class PresenceLabels {
    companion object {
        val onlineLabels = listOf("Online", "Available", "Live")
        val offlineLabels = listOf("Offline", "Not available")

        fun isOnline(description: String?): Boolean {
            return onlineLabels.contains(description)
        }
    }
}
