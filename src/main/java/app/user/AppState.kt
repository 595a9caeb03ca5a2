package app.user

/**
 * Wraps one AppStatus value; AppStateHolder swaps the whole instance on each change.
 */
data class AppState(
    val type:AppStatus
)
