/*
 * Renders one lazy-list row of the ranking as a user rank card with 10 dp bottom spacing, skipping
 * the first three entries.
 */
package rankpage

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanrezo.data.models.RankData

class RankItemContent(
    private val list : List<RankData>,
    private val isCurrentUser : Boolean
){

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Entries from the fourth one on, shown with rank index + 4
        val data = list[index+3]
        Box(modifier = Modifier.padding(bottom = 10.dp)){
            UserRankCard(index+4,data,16.dp,19.dp,isCurrentUser)
        }
    }

}
