/*
 * Two flags that SplashPage reads to choose the error overlay, the spinner, or nothing.
 */
package app.splash

data class SplashState(
    val loadErrorState: Boolean = false,
    val processing: Boolean = false,
)
