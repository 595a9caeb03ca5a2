/*
 * Unwraps API responses inside the OkHttp chain. A call is refused when NetworkMonitor reports no
 * connection. Otherwise each body is parsed as a GRsp envelope, and code further down the chain
 * receives a response whose body is only the JSON of the envelope's data. Missing data becomes an
 * ApiException, and socket timeouts and other socket errors become the errors mapped in
 * ErrorCodes.
 */
package network.error

import app.support.AppLogger
import app.support.getStringResource
import apierror.ApiException
import apierror.ErrorCodes
import apierror.ErrorType
import apierror.NetworkMonitor
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonSyntaxException
import com.lanrezo.R
import com.lanrezo.data.models.GRsp
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.net.SocketException
import java.net.SocketTimeoutException

class ErrorInterceptor : Interceptor {
    private fun buildErrorRsp(code: Int = -1, msg: String? = "JSON resolves the error"): GRsp<*> {
        return GRsp<Any?>(null)
    }

    /**
     * The original body has already been read or closed, so a fresh body is built with its content
     * type while the status and headers are kept.
     */
    private fun Response.withBody(string: String): Response {
        return newBuilder().body(string.toResponseBody(body!!.contentType())).build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val request = chain.request()
            if (!NetworkMonitor.isConnected()) {
                AppLogger.debug("The network is not available, throw the `ApiRspError` the url is ${request.url}.")
                throw ErrorCodes.errorMap[ErrorType.NETWORK]!!
            }
            val proceed = chain.proceed(request)
            // Only a 200 with a body is read. Any other status closes the body and continues with
            // a substitute error envelope.
            val rsp = if (proceed.code == 200 && proceed.body != null) {
                proceed.body!!.string()
            } else {
                AppLogger.error("response:${proceed.code}:${proceed.message}")
                proceed.body?.close()
                GsonUtils.toJson(
                    this.buildErrorRsp(
                        msg = "Server error"
                    )
                )
            }

            val grsp = try {
                if (rsp.isEmpty()) {
                    this.buildErrorRsp(
                        msg = "Response body is empty"
                    )
                } else {
                    GsonUtils.fromJson(rsp, GRsp::class.java)

                }
            } catch (e: JsonSyntaxException) {
                this.buildErrorRsp(
                    msg = "JSON resolves the error"
                )
            }
            // An envelope whose data is null ends in the ApiException below. An object in data
            // becomes that object's JSON on its own.
            val result = grsp.data?.let {
                GsonUtils.toJson(it)
            } ?:""
            if (result.isEmpty()){
                throw ApiException(getStringResource(R.string.the_language_is_not_supported))
            }
            return proceed.withBody(result)
        } catch (e: SocketTimeoutException) {
            throw ErrorCodes.errorMap[ErrorType.TIMEOUT]!!
        } catch (e: SocketException) {
            throw ErrorCodes.errorMap[ErrorType.CONNECT]!!
        }
    }
}
