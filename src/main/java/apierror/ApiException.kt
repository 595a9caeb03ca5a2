/*
 * Carries an API failure's code and message; the one-argument constructor sets code to -1.
 */
package apierror

import java.io.IOException

/**
 * An API failure: the envelope's code and msg, or a network fault (see ErrorCodes). An IOException,
 * so OkHttp hands it from the interceptors to the caller as it is.
 */
class ApiException(val code: Int, val msg: String?) : IOException(msg) {
    constructor(msg: String?) : this(-1, msg)
}
