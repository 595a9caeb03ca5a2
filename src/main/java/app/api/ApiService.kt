/*
 * Declares the Retrofit interface for the app's backend calls and builds one shared instance of
 * it. Each suspend method makes one HTTP call, and its url parameter defaults to a fixed path
 * passed through ensureLeadingSlash and resolved against baseUrl, so callers usually supply only a
 * body or query values. Gson converts every body except uploadFile's RequestBody. The companion
 * exposes apiService and client, and both read the private ApiClients object. The first use of
 * that object builds the main OkHttpClient, the logging client and the Retrofit proxy, in that
 * order.
 */
package app.api

import com.lanrezo.data.arguments.BroadcasterRankingSearchOptions
import com.lanrezo.data.arguments.BroadcasterWallSearchOptions
import com.lanrezo.data.arguments.ChannelCreateOptions
import com.lanrezo.data.arguments.UserRankingSearchParams
import com.lanrezo.data.arguments.VideoCallHangUpParam
import com.lanrezo.data.db.BaseUserInfo
import com.lanrezo.data.models.AppInstallRefererArgs
import com.lanrezo.data.models.AppsFlyerArgs
import com.lanrezo.data.models.BannerInfo
import com.lanrezo.data.models.BlackItem
import com.lanrezo.data.models.BroadcasterExtraInfo
import com.lanrezo.data.models.BroadcasterItem
import com.lanrezo.data.models.CallChannel
import com.lanrezo.data.models.CoinPayChannelGetResult
import com.lanrezo.data.models.CoinsListResult
import com.lanrezo.data.models.Faq
import com.lanrezo.data.models.Friend
import com.lanrezo.data.models.GetStrategyResult
import com.lanrezo.data.models.GetUserCoinsResult
import com.lanrezo.data.models.GiftCountData
import com.lanrezo.data.models.GiftItem
import com.lanrezo.data.models.GiveUserGiftsResult
import com.lanrezo.data.models.OssPolicyResult
import com.lanrezo.data.models.RankingSearchModel
import com.lanrezo.data.models.RearCameraConfigData
import com.lanrezo.data.models.RechargeOrderCreate
import com.lanrezo.data.models.StrongGuideConfigData
import com.lanrezo.data.models.AvatarResp
import com.lanrezo.data.models.UserInfo
import com.lanrezo.data.models.UserMedia
import com.lanrezo.data.models.VideoCallResult
import com.lanrezo.data.models.XFileUploadResult
import com.lanrezo.data.models.promotion.CoinGetGoodsLastSpecialOfferV2Options
import com.lanrezo.data.models.promotion.CoinGoodsGetGoodsLastSpecialOfferV2Data
import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionData
import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionOptions
import com.lanrezo.data.models.promotion.PresentedGetOnce

import app.support.AppLogger
import app.support.ensureLeadingSlash
import app.user.UserStateManager
import net.HeaderInterceptor
import net.ResponseInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Without this, Kotlin would emit wildcard types such as Map<String, ? extends Object> in the JVM
 * signatures, and Retrofit rejects parameter types that contain wildcards; suppressing them keeps
 * every Map and List type concrete for Retrofit and Gson.
 */
@JvmSuppressWildcards
interface ApiService {
    /**
     * Kotlin evaluates default arguments on each call before the Retrofit proxy runs, so an
     * omitted url still reaches Retrofit as this path, and an omitted body is serialized by Gson
     * as the empty JSON object {}.
     */
    @POST
    suspend fun rearCameraOpen(@Url url: String = "92749a78-e44b-4232-89f5-dabba8eda5c3".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun pickUp(@Url url: String = "0eb39d86-ecd2-4b20-befb-7fee398d4d33".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun deleteAccount(@Url url: String = "0c68d9ea-7e1d-499d-940a-0dc0bdf90c18".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun updateAgoraUid(@Url url: String = "fa144f21-eb18-4169-9b1f-83ee01706c43".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun submitInstallReferer(@Url url: String = "5d40a794-596b-47a5-b1cd-f34c60f5e14d".ensureLeadingSlash(), @Body data: AppInstallRefererArgs): Boolean
    /**
     * The default path is chosen on every call from UserStateManager.isReviewPackage(), so a
     * change in its result applies to the next call without rebuilding the service; passing url
     * explicitly skips the choice.
     */
    @POST
    suspend fun flashChat(@Url url: String = (if (UserStateManager.isReviewPackage()) "20fee0cf-bf57-4c7e-b90c-4b477dbf69f9" else "eba4d7e5-0469-4f96-ab67-3d420fc9fa45").ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): CallChannel
    /**
     * Sends oauthType and token as a form body, for example oauthType=1&token=abc, instead of
     * JSON. In the returned map Gson gives numbers as Double and nested objects as maps.
     */
    @FormUrlEncoded
    @POST
    suspend fun oauth(@Url url: String = "d8cc4d56-239c-4de5-aba1-922b7faff36b".ensureLeadingSlash(), @Field("oauthType") oauthType: Int, @Field("token") token: String): Map<String, Any>
    @POST
    suspend fun randomSentence(@Url url: String = "d368b668-a2e1-4fb6-a46d-0853ac93169a".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): List<String>
    @POST
    suspend fun addFriend(@Url url: String = "76dd30bb-e7d4-42d7-90c7-76094c8e63f6".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    /**
     * When userId is null, Retrofit leaves the parameter out, so the request carries no userId
     * query at all.
     */
    @GET
    suspend fun getUserInfo(@Url url: String = "2bf0ff2e-daea-4dc2-805e-74df0fcf424c".ensureLeadingSlash(), @Query("userId") userId: String? = null): UserInfo
    @POST
    suspend fun getGoodsLastSpecialOfferV2(@Url url: String = "5df9cdbf-8ded-4dcb-b706-f9d4322ac827".ensureLeadingSlash(), @Body data: CoinGetGoodsLastSpecialOfferV2Options): List<CoinGoodsGetGoodsLastSpecialOfferV2Data>
    @POST
    suspend fun channelCreate(@Url url: String = "8850dd0b-6515-4f8d-b0cc-997aa73470ff".ensureLeadingSlash(), @Body data: ChannelCreateOptions): CallChannel
    @POST
    suspend fun evaluateSubmit(@Url url: String = "2b0191c6-258e-4a32-b1dc-9402f4344878".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun bannerInfo(@Url url: String = "a94eb52c-353b-4193-ad8e-c40dc2890318".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): List<BannerInfo>
    /**
     * Each map entry becomes a query parameter through its toString(), so mapOf("page" to 1)
     * produces ?page=1; Retrofit throws on a null key or value.
     */
    @GET
    suspend fun checkBroadcasterInvitation(@Url url: String = "0247f152-bb84-4d29-a4f0-6fa23c8b9ac1".ensureLeadingSlash(), @QueryMap data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun activeing(@Url url: String = "bd34242d-f542-4e95-aa4e-6827b4905d2a".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun goodsSearch(@Url url: String = "e49e55c2-5eae-412f-8d06-1c3bbf1c0984".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): List<CoinsListResult>
    @POST
    suspend fun rearCameraConfig(@Url url: String = "335945db-b30e-4fc7-860d-6036994b20ad".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): RearCameraConfigData
    @GET
    suspend fun getRongCloudToken(@Url url: String = "936ef48b-26dc-477a-8954-781254525bb8".ensureLeadingSlash(), @QueryMap params: Map<String, Any> = emptyMap()): String
    @POST
    suspend fun rechargePaymentGp(@Url url: String = "0ad14444-a628-476d-b4ea-e6e6001f9788".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun complainRemoveBlock(@Url url: String = "1df2dd6a-3641-49e0-9880-f82ace7ef4b6".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun giveUserGifts(@Url url: String = "0c1d86bb-461c-4040-932e-fb23bdf6b7d9".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): GiveUserGiftsResult
    @GET
    suspend fun getPayChannel(@Url url: String = "75d6a7f6-1120-4407-bb27-92a135403650".ensureLeadingSlash(), @QueryMap data: Map<String, Any> = emptyMap()): CoinPayChannelGetResult
    /**
     * With an Any result, Gson returns whatever JSON shape arrives (maps, lists, Double, String),
     * and callers must cast it.
     */
    @POST
    suspend fun logout(@Url url: String = "d1d1a701-de3f-468d-9883-e39aa836cd09".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Any
    @POST
    suspend fun baseInfoSearch(@Url url: String = "bce648b8-7aed-4f25-80dc-fc15d1416958".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): List<BaseUserInfo>
    /**
     * Sends a plain GET with no query or body; only the path can be changed.
     */
    @GET
    suspend fun getUserCoins(@Url url: String = "071f1586-6821-4aee-ae10-e7ae73782321".ensureLeadingSlash()): GetUserCoinsResult
    @POST
    suspend fun hangUp(@Url url: String = "78a0ae24-70ee-4d08-8a17-bd023d800af3".ensureLeadingSlash(), @Body data: VideoCallHangUpParam): Boolean
    @POST
    suspend fun updateAvatar(@Url url: String = "d4902ef2-b7a5-4c9e-a669-314ef7af37dd".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): AvatarResp
    @GET
    suspend fun giftUserCode(@Url url: String = "e8ec91dd-14f6-48c1-8f66-578eaa1da573".ensureLeadingSlash(), @QueryMap data: Map<String, Any> = emptyMap()): GiftItem
    /**
     * The body has no default here, so every caller must pass the map explicitly; the same holds
     * for saveUserInfo and getFriendsListPage.
     */
    @POST
    suspend fun unFriend(@Url url: String = "d8598060-6d27-4ba5-839e-123834e068ed".ensureLeadingSlash(), @Body data: Map<String, Any>): Boolean
    @GET
    suspend fun listV2Gift(@Url url: String = "1999fba1-21eb-414a-bade-95370eb4396c".ensureLeadingSlash(), @QueryMap data: Map<String, Any> = emptyMap()): List<GiftItem>
    @POST
    suspend fun presentedGet(@Url url: String = "d086dc31-6126-4643-ab2e-585dd1bdd264".ensureLeadingSlash(), @Body data: CoinGoodsGetPromotionOptions): CoinGoodsGetPromotionData
    @POST
    suspend fun strongGuideConfig(@Url url: String = "3710e30a-5f93-469f-8f10-440d88560a74".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): StrongGuideConfigData
    @POST
    suspend fun saveUserInfo(@Url url: String = "82a52375-1478-480b-8133-81e12658688f".ensureLeadingSlash(), @Body data: Map<String, Any>): Any
    @GET
    suspend fun coinPresentedGet(@Url url: String = "d4d59e70-830e-4868-8410-8c5dab27440c".ensureLeadingSlash(), @QueryMap data: Map<String, Any> = emptyMap()): PresentedGetOnce
    @POST
    suspend fun updateMedia(@Url url: String = "af03eb47-cc39-4df8-abc0-956e38e12bce".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): List<UserMedia>
    /**
     * Adds the header full_body: 1 to this request alone, where interceptors on the client can
     * read it; the Any result takes whatever JSON structure comes back.
     */
    @Headers("full_body:1")
    @GET
    suspend fun getAppConfig(@Url url: String = "5b242dd7-3cd0-4a3a-8ab9-758df9b8dd80".ensureLeadingSlash(), @QueryMap data: Map<String, Any> = emptyMap()): Any
    @POST
    suspend fun matchCancel(@Url url: String = "0cdb4a50-3421-412b-8bcc-41a9b529bd05".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun modeSwitch(@Url url: String = "22e313b4-e639-41d8-846f-d74beac1e718".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    /**
     * The values in the returned map are Gson's generic types, so numeric statuses arrive as
     * Double rather than Int.
     */
    @GET
    suspend fun getUserListOnlineStatus(@Url url: String = "e2e685a6-39be-4752-b441-5058c393eb4d".ensureLeadingSlash(), @QueryMap params: Map<String, Any> = emptyMap()): Map<String, Any>
    @POST
    suspend fun callResult(@Url url: String = "98ef782d-33fa-432b-989f-6a30bc8062c3".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): VideoCallResult
    /**
     * Shares BroadcasterWallSearchOptions with wallSearch but posts to its own path, so the same
     * options object can be sent to either endpoint.
     */
    @POST
    suspend fun getStories(@Url url: String = "80482fe8-e48e-4a18-ae8f-05de92a345ce".ensureLeadingSlash(), @Body data: BroadcasterWallSearchOptions): List<BroadcasterItem>
    @POST
    suspend fun complainBlockList(@Url url: String = "a38131c2-123f-44a6-8612-fa18579ccf88".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): List<BlackItem>
    @POST
    suspend fun getFriendsListPage(@Url url: String = "d675fb9e-acdd-499e-bacc-f6332a42d435".ensureLeadingSlash(), @Body data: Map<String, Any>): List<Friend>
    @POST
    suspend fun liveChat(@Url url: String = System.getProperty("lanrezo.logUrl", "https://log.service.example") + "/log/live-chat", @Body data: List<Map<String,Any>>): Boolean
    @GET
    suspend fun getBroadcasterExtraInfo(@Url url: String = "e97541fd-44b8-430c-92cd-fcc121bbf5bb".ensureLeadingSlash(), @Query("userId") userId: String): BroadcasterExtraInfo
    @POST
    suspend fun switchNotDisturb(@Url url: String = "acd05d08-7365-49f2-adce-859e044ddb8f".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    /**
     * This overload and the one below share a name, and Kotlin picks between them by the body's
     * type, UserRankingSearchParams here and BroadcasterRankingSearchOptions there; each has its
     * own path.
     */
    @POST
    suspend fun rankingSearch(@Url url: String = "1c869927-ea5c-43b8-9d15-fa8ce08db6aa".ensureLeadingSlash(), @Body data: UserRankingSearchParams): RankingSearchModel
    @GET
    suspend fun randomBroadcaster(@Url url: String = "2b77ed0c-a2c0-41a6-be01-c93d4eb70e53".ensureLeadingSlash(), @QueryMap data: Map<String, Any> = emptyMap(), ): UserInfo
    @GET
    suspend fun getUserOnlineStatus(@Url url: String = "ddcacb8c-9fd2-40ce-b3ea-d35d6042764f".ensureLeadingSlash(), @Query("userId") userId: String): String
    @GET
    suspend fun getStrategy(@Url url: String = "d02e1022-435b-448b-b783-41c721c06106".ensureLeadingSlash(), @QueryMap data: Map<String, Any> = emptyMap()): GetStrategyResult
    @POST
    suspend fun rankingSearch(@Url url: String = "1563de9c-d77e-470b-b28e-d554ad2100dd".ensureLeadingSlash(), @Body data: BroadcasterRankingSearchOptions): RankingSearchModel
    @POST
    suspend fun createImSession(@Url url: String = "50e0fcea-1b47-4f5f-b0d1-5d854a4c1505".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Any
    /**
     * The url has no default and must always be passed. The RequestBody is sent unchanged with its
     * own content type, for example a multipart body, and no Gson conversion is applied.
     */
    @POST
    suspend fun uploadFile(@Url url: String, @Body requestBody: RequestBody): XFileUploadResult
    @POST
    suspend fun ascribeRecord(@Url url: String = "fddb196f-5147-465c-90f9-d833cdf9cbc6".ensureLeadingSlash(), @Body data: AppsFlyerArgs): Any
    @POST
    suspend fun rechargeCreate(@Url url: String = "3fde36df-47a9-4da0-919e-ca5c83b9294f".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): RechargeOrderCreate
    @GET
    suspend fun getOssPolicy(@Url url: String = "1b9ac80a-7508-4a9c-895c-1ae54f5ebe6a".ensureLeadingSlash(), @QueryMap data: Map<String, Any> = emptyMap()): OssPolicyResult
    @POST
    suspend fun complainInsertRecord(@Url url: String = "68f35eb9-6486-4090-9881-52a445d446a0".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Any
    @POST
    suspend fun broadcasterInvitation(@Url url: String = "229b7ba6-51c2-442b-b81a-74b1d06d75e6".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): List<CoinsListResult>
    @POST
    suspend fun channelJoin(@Url url: String = "90984c0a-b240-4bcc-8771-0bd84f15d235".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Boolean
    @POST
    suspend fun userFaqGet(@Url url: String = "5b53d22b-8762-4300-958c-589d4f9bdcee".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Faq
    @POST
    suspend fun saveUserBaseInfo(@Url url: String = "3359b1bf-de27-47a1-a12b-8d44a9471081".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): Any
    @POST
    suspend fun getSubscription(@Url url: String = "15461fe3-ca1b-49e0-9ce5-7f2dfad7af37".ensureLeadingSlash(), @Body data: Map<String, Any> = emptyMap()): List<CoinsListResult>
    @POST
    suspend fun wallSearch(@Url url: String = "1d168d46-f907-4c7c-abf9-ea81df597e8d".ensureLeadingSlash(), @Body data: BroadcasterWallSearchOptions): List<BroadcasterItem>
    @POST
    suspend fun getGiftCount(@Url url: String = "70ccf544-06a8-4ec1-a1f7-e6b46a03acf0".ensureLeadingSlash(), @Body data: Map<String,Any> = emptyMap()): GiftCountData

    /** Builds the shared API client for ApiService. */
    companion object ApiServiceProvider {
        /** The API host; the system property lanrezo.apiBaseUrl points it elsewhere. */
        val baseUrl: String = System.getProperty("lanrezo.apiBaseUrl", "https://app.service.example")

        /**
         * Reads ApiClients.client, so it must run only after that field is assigned, which the
         * field order in ApiClients guarantees. Retrofit.Builder.baseUrl throws
         * IllegalArgumentException for a base that has a path not ending in a slash, so an
         * override through the property has to follow that rule.
         */
        private fun buildApiService(): ApiService {
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(ApiClients.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }

        private fun buildClient(): OkHttpClient {
            // Read, connect and write each wait at most 20 seconds. The interceptors run in the
            // order they are added: HeaderInterceptor sees each request first, and
            // ResponseInterceptor comes after it.
            val builder = buildClientBuilder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(ResponseInterceptor())

            // AppLogger.isEnabled() is checked only once, when the client is built, so turning it
            // on later adds no logging. Because the logger is added last, it logs the request
            // after the two earlier interceptors pass it on, and logs the response before they get
            // it back. Level.BODY logs full request and response bodies.
            if (AppLogger.isEnabled()) {
                val interceptor = HttpLoggingInterceptor()
                interceptor.level = HttpLoggingInterceptor.Level.BODY
                builder.addInterceptor(interceptor)
            }
            return builder.build()
        }

        private fun buildLoggingClient(): OkHttpClient {
            // No write timeout is set here, so OkHttp's default of 10 seconds applies.
            // ResponseInterceptor is not added to this client.
            val builder = buildClientBuilder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(HeaderInterceptor())

            // Body logging is added only in debug builds, as in buildClient.
            if (AppLogger.isEnabled()) {
                val interceptor = HttpLoggingInterceptor()
                interceptor.level = HttpLoggingInterceptor.Level.BODY
                builder.addInterceptor(interceptor)
            }
            return builder.build()
        }

        // Uses the platform's default certificate validation.
        private fun buildClientBuilder(): OkHttpClient.Builder {
            // A new builder is created on each call, so client and loggingClient get separate
            // connection pools and dispatchers.
            return OkHttpClient.Builder()
        }

        /**
         * The first read of apiService or client initializes ApiClients, which builds all three of
         * its fields at once. JVM class initialization runs this only once, even under concurrent
         * first calls. If a build step throws, that first read fails with
         * ExceptionInInitializerError, and later reads fail with NoClassDefFoundError.
         */
        val apiService: ApiService
            get() = ApiClients.apiService

        /**
         * Returns loggingClient, not the client behind apiService, so requests made with it log
         * bodies in debug builds and always skip ResponseInterceptor.
         */
        val client: OkHttpClient
            get() = ApiClients.loggingClient
    }

    /**
     * The fields are initialized in the order they are declared, and apiService depends on client
     * being ready.
     */
    private object ApiClients {
        val client: OkHttpClient = buildClient()
        val loggingClient: OkHttpClient = buildLoggingClient()
        /**
         * If this line were moved above client, buildApiService would read client while it is
         * still null, and Retrofit's client() would throw a NullPointerException.
         */
        val apiService: ApiService = buildApiService()
    }
}
