/*
 * Holds one shared JsBridgeApi whose serviceName is a fixed interface name.
 */
package app.webbridge

/** The object the web page reaches through addJavascriptInterface, under serviceName. */
object JsBridgeService {
    val api = JsBridgeApi()
}

class JsBridgeApi {
    val serviceName = "JsBridgeService"
}
