/*
 * An invokable object, so callers write NavigateHomeAction() as a plain call.
 */
package app.preview

import app.route.Navigator

/**
 * Leaves the preview by navigating back to the home screen.
 */
object NavigateHomeAction {
  operator fun invoke() {
    Navigator.navigateHome()
  }
}
