/*
 * Runs ResponseInterceptor inside a bare OkHttpClient whose second interceptor answers every
 * request with a fixed 200 JSON body, so nothing reaches the network. The test checks four cases.
 * A code-0 envelope is reduced to its data. The envelope is passed whole when the request carries
 * full_body. Null data gives an empty body. Code 10010 throws ApiException carrying the envelope's
 * code and msg.
 */
package net

import android.app.Application
import apierror.ApiException
import com.blankj.utilcode.util.Utils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The envelope {code, key, msg, data} as the app's interceptor hands it to Retrofit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResponseInterceptorTest {
    @Before
    fun initUtils() = Utils.init(RuntimeEnvironment.getApplication()) // as MainApplication.attachBaseContext does

    private fun call(body: String, fullBody: Boolean = false): String {
        // Interceptors run in the order added, so ResponseInterceptor sees the canned response
        // built by the lambda. The lambda never calls proceed, which ends the chain there.
        val client = OkHttpClient.Builder()
            .addInterceptor(ResponseInterceptor())
            .addInterceptor { chain ->
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(body.toResponseBody("application/json".toMediaType())).build()
            }.build()
        // The URL only has to parse, since no request leaves the client.
        val request = Request.Builder().url("http://localhost/api").apply { if (fullBody) header("full_body", "1") }.build()
        // The lambda always sets a body, so body!! holds; string() reads it fully.
        return client.newCall(request).execute().body!!.string()
    }

    @Test
    fun envelopeBecomesDataUnlessFullBodyAndUnknownCodeThrows() {
        val envelope = """{"code":0,"key":"k","msg":"ok","data":{"nickname":"Ann"}}"""
        assertEquals("""{"nickname":"Ann"}""", call(envelope))
        assertEquals(envelope, call(envelope, fullBody = true))
        // Null data yields an empty string, not the text null.
        assertEquals("", call("""{"code":0,"key":"k","msg":"ok","data":null}"""))
        try {
            call("""{"code":10010,"key":"k","msg":"coins not enough","data":null}""")
            // fail is reached only if call returns, so a missing throw fails the test.
            fail("an unknown code must throw")
        } catch (e: ApiException) {
            assertEquals(10010, e.code)
            // The exception carries the envelope's msg unchanged.
            assertEquals("coins not enough", e.msg)
        }
    }
}
