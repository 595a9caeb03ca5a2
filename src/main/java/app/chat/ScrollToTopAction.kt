/*
 * Wraps a LazyListState as a callable that scrolls it to the top.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyListState
import app.support.scrollToTop

internal class ScrollToTopAction(
    private val state: LazyListState
) : () -> Boolean {
    override fun invoke(): Boolean = scrollToTop(state)
}
