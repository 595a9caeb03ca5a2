/*
 * Navigation requests travel as NavParam values through a shared flow that other code collects.
 * The current page and page depth are kept both as plain fields and as Compose state. Every
 * navigate helper builds a NavParam and passes it to dispatch, which emits from a coroutine in
 * AppScope. Page arguments are stored per route and read back by route name, defaulting to
 * currentPage. The repeat-page checks compare against currentPage, which changes only through
 * setCurrentPage.
 */
package app.route

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import app.userinit.AppScope
import app.support.AppLogger
import app.support.OnlineStatusMonitor
import app.user.UserManager
import storage.PreferenceStore

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

object Navigator {

    /**
     * One extra buffer slot lets an emit finish without waiting on a slow collector. With no
     * replay, values emitted while nobody collects are lost.
     */
    private val navFlow = MutableSharedFlow<NavParam>(extraBufferCapacity = 1)
    val navStateFlow = navFlow.asSharedFlow()

    private val pageEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)
    private val pageEventState = pageEvents.asSharedFlow()
    /**
     * Holds the same value as currentPage; setCurrentPage writes both so recomposition and
     * non-Compose reads agree.
     */
    val currentPageState = mutableStateOf(Route.Splash.route)
    var currentPage = Route.Splash.route
        private set

    val pageLevelState = mutableIntStateOf(0)
    var pageLevel = 0
        private set

    var wallCategory = ""
    var wallTag = ""

    var isPaymentWebView = false
    /**
     * Keyed by route; entries stay until the same route is given arguments again.
     */
    private val pageArgs = mutableMapOf<String, Map<String, Any?>?>()

    fun setCurrentPage(value: String) {
        currentPage = value
        currentPageState.value = value
        OnlineStatusMonitor.updateAnchorOnline()
        // tryEmit never suspends; if the single buffer slot is full, this page name is dropped.
        pageEvents.tryEmit(value)
    }

    fun setPageLevel(value: Int) {
        pageLevel = value
        pageLevelState.intValue = value
        OnlineStatusMonitor.updateAnchorOnline()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getArguments(name: String? = null): T? {
        if (pageArgs[name ?: currentPage] != null) {
            return pageArgs[name ?: currentPage]!!["arguments"] as T?
        }
        return null
    }

    fun getPageArgs(name: String? = null): Map<String, Any?>? = pageArgs[name ?: currentPage]

    fun navigateHome() {
        dispatch(NavParam(Route.Back.route, off = true))
    }

    // 与当前页面相同时不跳转
    fun navigateTo(route: String) {
        if (currentPage == route) {
            AppLogger.debug("navigateTo::Repeated to page $currentPage")
            return
        }
        dispatch(NavParam(route))
    }

    // 参数以 "arguments" 为键保存
    fun navigateWithArgs(route: String, arguments: Any?) {
        if (currentPage == route) {
            AppLogger.debug("navigateTo::Repeated to page $currentPage")
            return
        }
        dispatch(NavParam(route, arguments = arguments))
        // Stored even when arguments is null, so getPageArgs then returns a map, not null.
        pageArgs[route] = mapOf("arguments" to arguments)
    }

    // arguments 为Map的结构, 原样保存
    fun navigateWithParams(route: String, arguments: Map<String, Any?>?) {
        if (currentPage == route) {
            AppLogger.debug("navigateTo::Repeated to page $currentPage")
            return
        }
        dispatch(NavParam(route, arguments = arguments))
        // A null map stores null, which reads the same as having no entry.
        pageArgs[route] = arguments
    }

    fun navigateClearAll(route: String) {
        dispatch(NavParam(route, offAll = true))
    }

    fun navigateOff(route: String) {
        dispatch(NavParam(route, off = true))
    }

    fun closePage(route: String) {
        dispatch(NavParam(route, close = true))
    }

    private fun dispatch(param: NavParam) {
        // The call returns at once; the emit may wait for buffer space inside the coroutine.
        AppScope.scope.launch {
            navFlow.emit(param)
        }
    }
}

/** First open -> Guide; not logged in -> Login; first register -> Register; else Home. The stack is cleared. */
fun navigateAfterSplash() {
    // Takes one snapshot of the user state.
    val state = UserManager.state.value
    Navigator.navigateClearAll(
        when {
            // An unset isFirstOpen counts as true.
            !state.isLogin && PreferenceStore.getBoolean("isFirstOpen", true) -> Route.Guide.route
            !state.isLogin -> Route.Login.route
            // A null isFirstRegister counts as not first register.
            state.isFirstRegister == true -> Route.Register.route
            else -> Route.Home.route
        }
    )
}
