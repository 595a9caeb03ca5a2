/*
 * Retrofit interface for language detection and translation, plus one shared instance. Each call
 * is a POST that carries the key and text (and, for translate, the source and target codes) as
 * query parameters. Every reply passes through ErrorInterceptor before Gson maps it to
 * DetectModelResult or TranslateResult.
 */
package com.lanrezo.network.error

import com.lanrezo.data.models.DetectModelResult
import com.lanrezo.data.models.TranslateResult
import network.error.ErrorInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.POST
import retrofit2.http.Query

/** The translation service (detect / translate, replies wrapped in {"data": ...} and unwrapped by ErrorInterceptor). */
interface ApiClient {
    /**
     * Relative paths resolve against baseUrl, so it must end in "/" or Retrofit's builder throws
     * when the instance is first created.
     */
    @POST("v2/detect")
    suspend fun detect(@Query("key") key: String, @Query("q") text: String): DetectModelResult?

    @POST("v2")
    suspend fun translate(@Query("key") key: String, @Query("q") text: String, @Query("source") source: String, @Query("target") target: String): TranslateResult?

    companion object {
        /** The system property lanrezo.translateUrl points it elsewhere. */
        val baseUrl: String = System.getProperty("lanrezo.translateUrl", "https://translation.googleapis.com/language/translate/")

        // Built on first access and reused afterwards. baseUrl is read when the companion loads,
        // so the system property has to be set before that.
        val instance: ApiClient by lazy {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpClient.Builder().addInterceptor(ErrorInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiClient::class.java)
        }
    }
}
