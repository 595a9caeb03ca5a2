package app.user

/**
 * Wraps one StoryRepository value; AppStateHolder swaps the whole instance on each change.
 */
data class AppState(
    val type:StoryRepository
)
