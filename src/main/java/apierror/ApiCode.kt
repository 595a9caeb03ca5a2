/*
 * Pairs each known envelope status with its number: 0 for SUCCESS, 1001 to 1006 for token and
 * login failures.
 */
package apierror

/** The envelope codes the app knows; any other code is an ApiException. */
enum class ApiCode(val code: Int) {
    SUCCESS(0),
    tokenInvalid(1001),
    tokenIsEmpty(1002),
    tokenIsError(1003),
    tokenFormatError(1004),
    tokenExpired(1005),
    loginInOtherDevices(1006),
}
