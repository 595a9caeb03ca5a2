package app.ui.lazylist

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Implements the LazyListScope content function, so an instance can be passed directly as a lazy
 * column's content.
 */
class LazyColumnContent(private val items: List<*>, private val onItemClick: (Any?) -> Unit, private val selected: Int, private val title: String): (LazyListScope)->Unit {
    // One row per item, followed by a trailing "space" item
    override fun invoke(lcl: LazyListScope) {
        // Keys come from ItemKeyLambda per index, so each key must stay distinct from the literal
        // "space" used for the trailing item.
        lcl.items(count = items.size, key = ItemKeyLambda.INSTANCE, itemContent = composableLambdaInstance(-2008821199, true, ItemContentLambda(items, onItemClick, selected, title)))
        lcl.item(key = "space", content = LogRegistry.spacerSlot.spacerContent())
    }
}
