/*
 * Provides an app-wide coroutine scope on the main thread, a batch user-info lookup that merges
 * the local database cache with a network fetch, and a fixed sequence of startup calls. The scope
 * uses a SupervisorJob, so one failed child coroutine does not cancel the others.
 */
package app.userinit

import com.lanrezo.data.db.AppDatabase
import com.lanrezo.data.db.BaseUserInfo
import app.api.ApiService
import app.support.AppLogger
import app.user.AppConfigManager
import app.user.GuideNavigator
import app.user.RongCloudLogic
import app.user.UserManager
import app.user.UserStateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first

/**
 * App 初始化启动流程公共逻辑。
 */
object AppScope {

    // 全应用级别 Scope
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * 批量获取用户信息：优先使用本地缓存，缺失部分通过网络获取并写入缓存
     */
    suspend fun syncUsers(userIds: List<String>): List<BaseUserInfo> {
        // Takes only the first emission of the DAO flow, as a one-time snapshot.
        val cached: List<BaseUserInfo> = AppDatabase.getInstance().baseUserInfoDao().getUsers(userIds).first()

        // 如果需要请求的 id 都存在于缓存中则直接返回缓存即可
        if (cached.size == userIds.size) {
            // Equal counts are read as every id being cached, so no request is sent.
            return cached
        }

        // 本地缓存的 id
        val cachedIds: List<String?> = ArrayList<String?>(cached.map(BaseUserInfo::userId))

        // 找出未缓存 id
        val uncachedIds: List<String?> = ArrayList<String?>(userIds.filter { !cachedIds.contains(it) })

        // 网络请求参数
        val networkData = HashMap<String, List<String?>>(1)
        networkData.put("userIds", uncachedIds)

        // On a null response only the cached rows are returned, and nothing is written.
        val fetched: List<BaseUserInfo> = ApiService.apiService.baseInfoSearch(data = networkData)
            ?: return cached

        // 网络获取 null 数据替换为空字符串
        for (u: BaseUserInfo in fetched) {
            // Null avatar fields are blanked before the upsert, so stored and returned rows match.
            if (u.avatar == null) u.avatar = ""
            if (u.avatarUrl == null) u.avatarUrl = ""
        }

        // 新增到缓存
        AppDatabase.getInstance().baseUserInfoDao().upsertAll(fetched)

        // Cached rows come before fetched rows, not in the order of userIds; with ids [a, b, c]
        // and only b cached, the result starts with b.
        val result = mutableListOf<BaseUserInfo>()
        result.addAll(cached)
        result.addAll(fetched)
        return result
    }

    /**
     * The steps run in the order written, one after another.
     */
    suspend fun runStartupSteps() {
        AppLogger.error("success init ....")
        AppConfigManager.loadCachedAppConfig()
        UserStateManager.startStrategyFetch()
        UserManager.loadUserData()
        RongCloudLogic.reconnectIfLoggedIn()
        GuideNavigator.refreshBanners()
        StartupInitializer.initialize()
    }
}
