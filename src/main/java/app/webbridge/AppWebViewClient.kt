/*
 * A WebView client for Compose. It forwards page start, finish and error events to the given
 * callbacks after the base class has handled them, and it hands links outside the web to other
 * apps.
 */
package app.webbridge

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.support.AppLogger
import com.google.accompanist.web.AccompanistWebViewClient

/**
 * Client of the in-app web page: reports page start, finish and load errors; links that are not
 * http(s) (payment apps, intent:, market:) are handed to the system from activity.
 */
open class AppWebViewClient(
    private val activity: Activity,
    private val onStart: () -> Unit,
    private val onFinish: () -> Unit,
    private val onError: (WebView?, WebResourceRequest?, WebResourceError?) -> Unit,
) : AccompanistWebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        onStart()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        onFinish()
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        onError(view, request, error)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Without a request URL, the WebView loads the page as usual.
        val uri = request?.url ?: return false
        if (uri.scheme == "http" || uri.scheme == "https") return false
        // intent: links are parsed into the intent they describe. Any other scheme, such as
        // market:, opens as a VIEW intent on the URI.
        try {
            activity.startActivity(
                if (uri.scheme == "intent") Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                else Intent(Intent.ACTION_VIEW, uri)
            )
        } catch (e: Exception) {
            AppLogger.error("AppWebViewClient::no app for $uri", e)
        }
        // True is returned even when no app could open the link, so the WebView never tries to
        // load a non-http(s) URL itself.
        return true
    }
}
