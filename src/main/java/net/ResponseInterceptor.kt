package net

import android.net.Uri
import app.userinit.AppScope
import app.support.AppLogger
import app.support.ToastHelper
import app.user.UserManager
import apierror.ApiCode
import apierror.ApiException
import apierror.ErrorCodes
import apierror.ErrorType
import cache.ResponseCache
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.lanrezo.R
import com.lanrezo.data.models.Rsp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.charset.Charset

class ResponseInterceptor : Interceptor {

    /**
     * Parse the string into a map. A null or empty string gives an empty map.
     */
    private fun parseMap(s: String?): Map<String,Any?>{
        // A null or empty string returns early, so Gson is never asked to parse nothing.
        if (s == null||s.isEmpty()) return emptyMap<String,Any?>()
        return Gson().fromJson<Map<String,Any?>>(s,object: TypeToken<Map<String,Any>>() {}.type)
    }

    /**
     * Log out the user
     */
    private fun logout(){
        AppLogger.debug("Enter the _logout()")
        // Logout runs in a coroutine on the app scope, so intercept returns without waiting for
        // it.
        AppScope.scope.launch {
            UserManager.logout(byManual = false)
        }
    }

    /**
     * Construct an error response
     */
    private fun errorRsp(code:Int,msg:String):Rsp<Any?>{
        return Rsp(code = code, key = "", msg = msg, data = "")
    }

    /**
     * Return a new response containing the same data/headers but a new body string
     */
    private fun withBody(response: Response,body:String):Response{
        // Reuses the original content type; this throws if the original response had no body.
        return response.newBuilder().body(body.toResponseBody(response.body!!.contentType())).build()
    }

    /**
     * Store a successful response in the local cache
     */
    private fun cacheResponse(request: Request, rsp: Rsp<*>){
        AppScope.scope.launch(Dispatchers.IO) {
            try {
                // The cache key starts from the URL path alone; the host and scheme are not part
                // of it.
                val path = Uri.parse(request.url.toString()).path.toString()
                val isCachedPath = ResponseCache.isCachedPath(path)
                // Cache only for allowed paths, unless the user id is empty
                if(UserManager.state.value.userInfo?.userId != ""&&isCachedPath) {
                    val cacheKey = if ("GET" == request.method) {
                        // A GET key is built from the path plus the query string; a GET with no
                        // "?" throws here, and the catch below logs it.
                        request.url.toString().split("?")[1]
                            .let {
                                ResponseCache.buildKey("$path?$it")
                            }
                    } else {
                        request.body?.let { requestBody ->
                            val body = Buffer()
                            // Copies the request body into a buffer so it can be read as text
                            // without consuming the request.
                            requestBody.writeTo(body)
                            body.readString(Charset.forName("UTF-8"))
                        }.also { requestBodyString ->
                            AppLogger.debug("requestBodyString::$requestBodyString")
                        }.let { requestBodyString ->
                            ResponseCache.buildKey("$path${ResponseCache.toQuery(parseMap(requestBodyString))}")
                        }
                    }
                    AppLogger.debug("When request api the cacheKey is `$cacheKey`")
                    // Store the serialized response data in the cache
                    val responseJson = GsonUtils.toJson(rsp.data)
                    // Only rsp.data is stored, not the code or msg.
                    ResponseCache.store(cacheKey, responseJson)
                }
            }catch (e:Exception){
                AppLogger.debug("Cache error $e")
            }
        }
    }

    /**
     * Handle a server response, log out on token errors,
     * and store success responses in the local cache.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val request = chain.request()
            // A "full_body" header of "1" keeps the whole Rsp envelope; otherwise only data is
            // returned.
            val fullBody = "1"==request.header("full_body")
            // Proceed with the request to get the raw server response
            val serviceOriginalResponse: Response = chain.proceed(request)
            // Read the body, or build an error body for failed calls
            val responseBody = if (200 == serviceOriginalResponse.code && serviceOriginalResponse.body != null) {
                // The body can be read only once, so the string is kept and reused below.
                serviceOriginalResponse.body!!.string()
            } else {
                AppLogger.error("response:${serviceOriginalResponse.code}:${serviceOriginalResponse.message}")
                serviceOriginalResponse.body?.close()
                // A non-200 status becomes an error body that keeps the HTTP code, so it goes
                // through the same code mapping.
                GsonUtils.toJson(errorRsp(code = serviceOriginalResponse.code,msg = "Server error"))
            }
            // Parse the server JSON response
            val rsp = try {
                if (responseBody.isEmpty()) errorRsp(code = serviceOriginalResponse.code,msg = "Response body is empty") else
                GsonUtils.fromJson(responseBody,Rsp::class.java)
            } catch (e: JsonSyntaxException) {
                // Malformed JSON maps to code -1, the same code used when rsp.code is null.
                errorRsp(code = -1,msg = "JSON resolves the error")
            }
            // Map the code to ApiCode
            val code = rsp.code?:-1
            // Any code not listed in ApiCode leaves apiCode null.
            var apiCode = ApiCode.entries.firstOrNull { it.code==code }
            // If apiCode is null, we have an unknown error, pass it up
            while (apiCode==null){
                // Throws on the first pass, so an unknown code never reaches the body rewrite.
                throw ApiException(code = code,msg = rsp.msg)
            }
            var responseJson = responseBody
            // Handle invalid or missing tokens
            when(apiCode){
                ApiCode.tokenInvalid,ApiCode.tokenIsEmpty,ApiCode.tokenIsError,ApiCode.tokenFormatError,ApiCode.tokenExpired,ApiCode.loginInOtherDevices -> {
                    // Show toast and log out
                    if(ApiCode.loginInOtherDevices==apiCode){
                        ToastHelper.showToast(R.string.login_in_other_devices)
                    }else{
                        ToastHelper.showToast(R.string.token_expired)
                    }
                    logout()
                }
                else -> {
                    if(apiCode==ApiCode.SUCCESS) {
                        // Caching starts only for SUCCESS and runs in the background, so it never
                        // delays the response.
                        cacheResponse(request, rsp)
                    }
                }
            }
            if(!fullBody){
                // A null data field becomes an empty body, not the text "null".
                responseJson = if(null==rsp.data) "" else GsonUtils.toJson(rsp.data)
            }
            return withBody(serviceOriginalResponse,responseJson)
        } catch (e: SocketTimeoutException) {
            // Socket timeouts and connection failures are replaced with the shared exceptions from
            // ErrorCodes.
            throw ErrorCodes.errorMap[ErrorType.TIMEOUT]!!
        } catch (e: SocketException) {
            throw ErrorCodes.errorMap[ErrorType.CONNECT]!!
        }
    }

}
