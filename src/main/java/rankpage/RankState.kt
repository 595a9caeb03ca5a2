/*
 * Holds the ranking page's state: the rich and charm ranking models, their entry lists, whether
 * loading finished, and an error message.
 */
package rankpage

import com.lanrezo.data.models.RankData
import com.lanrezo.data.models.RankingSearchModel

data class RankState (
    val completeModelOfRich : RankingSearchModel? = null,
    val completeModelOfCharm: RankingSearchModel? = null,
    val rankDataOfRich:List<RankData> = listOf(),
    val rankDataOfCharm: List<RankData> = listOf(),
    val isLoaded : Boolean = false,
    val loadError: String? = "",
)
