/*
 * Event payload that pairs a user id with that user's follow state.
 */
package app.support

data class EventRefreshUserDetFollowModel(
    val userId: String,
    val follow: Boolean,
)
