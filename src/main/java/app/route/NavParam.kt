/*
 * Describes one navigation request, with flags for how the target is opened and optional arguments
 * and callback.
 */
package app.route

data class NavParam(
    val route: String,
    val off: Boolean = false,
    val offAll: Boolean = false,
    val close: Boolean = false,
    val exist: Boolean = false,
    private val arguments: Any? = null,
    val callback: ((Any) -> Unit)? = null,
)
