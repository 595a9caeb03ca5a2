/*
 * Defines the app's navigation destinations as a sealed hierarchy. Each destination holds a route
 * pattern and the typed arguments a navigation graph registers for it. Destinations with
 * placeholders add builder methods that fill the pattern with encoded values, so the result
 * matches the pattern; the rest are navigated to by their plain route string. The WebView builder
 * also sets a shared flag on Navigator before returning.
 */
package app.route

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.blankj.utilcode.util.GsonUtils
import java.net.URLEncoder

/**
 * route is the pattern registered with the graph, and arguments declares each placeholder in it as
 * a string argument.
 */
sealed class Route(
    val route: String,
    val arguments: List<NamedNavArgument> = emptyList()
) {
    //闪屏
    data object Splash : Route("Splash")
    //首页
    data object Home : Route("Home")
    //设置
    data object Setting : Route("Setting")
    //登录
    data object Login : Route("Login")
    //注册
    data object Register : Route("Register")
    data object Guide : Route("Guide")
    //关于
    data object About : Route("About")
    //VIP
    data object Vip : Route("vip")
    //排行
    data object Ranking : Route("Ranking")
    //编辑资料
    data object Edit : Route("Edit")
    //黑名單
    data object BlackList : Route("BlackList")
    //語言設置
    data object LanguageSet : Route("LanguageSet")
    data object Back : Route("back")
    data object MachineService : Route("MachineService")

    //Webview
    data object WebView : Route(
        "WebView/{url}/{title}",
        listOf(
            navArgument("url") {
                type = NavType.StringType
            },
            navArgument("title") {
                type = NavType.StringType
            }
        )
    ) {
        // Calling this sets Navigator.isPaymentWebView as a side effect, so the flag holds the
        // value from the latest call even if that route is never navigated to.
        fun buildRoute(
            url: String,
            title: String? = "ignore",
            flag: Boolean = false
        ): String {
            Navigator.isPaymentWebView = flag
            return "WebView/" + URLEncoder.encode(
                url,
                "UTF-8"
            ) + "/" + Uri.encode(if (title == null || !title.isNotEmpty()) "ignore" else title)
        }
    }

    data object RandomMatchLoading : Route(
        "RandomMatchLoading"
    )
    //视频通话预览页
    data object CallPreview : Route(
        "Call"
    )
    //视频通话
    data object VideoCalling : Route(
        "VideoCalling"
    )
    //购买币
    data object CoinStore : Route("CoinStore")

    //聊天
    data object Chat : Route(
        "Chat/{userId}/{sendText}",
        listOf(
            navArgument("userId") { type = NavType.StringType },
            navArgument("sendText") { type = NavType.StringType }
        )
    ) {
        fun buildRoute(userId: String, sendText: String = "ignore"): String {
            // userId is inserted unencoded, so it must not contain "/"; only sendText is encoded.
            return "Chat/$userId/" + Uri.encode(sendText)
        }
    }
    //图片预览
    data object ImagePreview : Route(
        "ImagePreview/{args}",
        listOf(
            navArgument("args") { type = NavType.StringType }
        )
    ){
        /**
         * 从参数字符串获取导航路由
         * @param arguments 参数字符串
         * @return 编码后的路由字符串
         */
        fun routeFromArguments(arguments: String): String {
            return "ImagePreview/" + URLEncoder.encode(arguments, "UTF-8")
        }

        /**
         * 从图片列表和索引获取导航路由（便捷方法）
         * @param images 图片列表
         * @param index 初始索引
         * @param showIndicator 是否显示索引指示器
         * @return 编码后的路由字符串
         */
        fun routeFromImages(
            images: List<String>,
            index: Int,
            showIndicator: Boolean = false
        ): String {
            // The keys images, index and showIndicator must match what the preview screen parses
            // from the args argument.
            val data = mapOf(
                "images" to images,
                "index" to index,
                "showIndicator" to showIndicator
            )
            // For ["a"] at index 0 this gives {"images":["a"],"index":0,"showIndicator":false},
            // which is then form-encoded into one segment.
            val json = GsonUtils.toJson(data)
            return "ImagePreview/" + URLEncoder.encode(json, "UTF-8")
        }
    }
    //視頻播放
    data object VideoPlayerPage : Route(
        "VideoPlayerPage"
    )
    //视频播放
    data object AnchorVideoPlayerPage : Route(
        "AnchorVideoPlayerPage"
    )

    //用戶詳情
    data object UserDetail : Route(
        "UserDetail/{userId}",
        listOf(
            navArgument("userId") {
                type = NavType.StringType
            }
        )
    ) {
        fun routeForUser(userId: String): String {
            // userId is inserted unencoded, like in Chat.buildRoute.
            return "UserDetail/$userId"
        }
    }
}
