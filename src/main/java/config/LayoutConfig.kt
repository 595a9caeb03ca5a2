package config

/** Layout switches of shared pages. */
object LayoutConfig {
    /** The user page's call button shows its "Video chat" label and price; the follow button narrows beside it. */
    fun showCallLabel(): Boolean = true
}
