/*
 * Holds prebuilt composable lambdas with a LazyItemScope receiver, which a LazyColumn can pass as
 * item content. One renders the home index content and the other adds vertical space.
 */
package app.chat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanrezo.ui.pages.home.index.HomeIndexContent

/**
 * 聊天页中 LazyColumn 使用的可组合项（@Composable）。
 */
internal object ChatComposables {

    /**
     * 以列表项形式渲染首页内容。
     */
    val homeIndexItemLambda: @Composable LazyItemScope.() -> Unit = @Composable {
        // The item scope receiver is unused, so the content is drawn as is.
        HomeIndexContent.Content()
    }

    /**
     * 高度为 25dp 的间隔项。
     */
    val spacerItemLambda: @Composable LazyItemScope.() -> Unit = @Composable {
        // Only a height is set, so the spacer has zero width.
        Spacer(modifier = Modifier.height(25.dp))
    }
}
