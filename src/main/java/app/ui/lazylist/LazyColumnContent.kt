package app.ui.lazylist

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.support.clickableNoRipple
import app.ui.machineservice.MachineServiceSingletons
import ui.theme.ThemeColors

/**
 * Implements the LazyListScope content function, so an instance can be passed directly as a lazy
 * column's content.
 */
class LazyColumnContent(private val items: List<*>, private val onItemClick: (Any?) -> Unit, private val selected: Int, private val title: String): (LazyListScope)->Unit {
    // One row per item, followed by a trailing "space" item
    override fun invoke(lcl: LazyListScope) {
        // Keys come from ItemKeyLambda per index, so each key must stay distinct from the literal
        // "space" used for the trailing item.
        lcl.items(count = items.size, key = ItemKeyLambda.INSTANCE, itemContent = ItemContentLambda(items, onItemClick, selected, title))
        lcl.item(key = "space", content = MachineServiceSingletons.getSpacer())
    }
}

/** Key of a row: its index. */
object ItemKeyLambda {
    val INSTANCE: (Int) -> Any = { it }
}

/** A row: the item's text, highlighted when it is the selected index; a tap reports the item. */
fun ItemContentLambda(items: List<*>, onItemClick: (Any?) -> Unit, selected: Int, title: String): @Composable LazyItemScope.(Int) -> Unit = { index ->
    Text(
        items[index].toString(),
        Modifier.fillMaxWidth().clickableNoRipple { onItemClick(items[index]) }.padding(vertical = 12.dp),
        color = if (index == selected) ThemeColors.highlight else ThemeColors.whiteColor
    )
}
