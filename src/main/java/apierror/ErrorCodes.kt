/*
 * Keeps one prebuilt ApiException per network fault type, coded -2 to -4 so they stay apart from
 * -1 and the envelope codes.
 */
package apierror

enum class ErrorType { TIMEOUT, CONNECT, NETWORK }

/** The shared exceptions for network faults. */
object ErrorCodes {
    val errorMap: Map<ErrorType, ApiException> = mapOf(
        ErrorType.TIMEOUT to ApiException(-2, "Request timed out"),
        ErrorType.CONNECT to ApiException(-3, "Connection failed"),
        ErrorType.NETWORK to ApiException(-4, "Network not connected"),
    )
}
