/*
 * Wraps a no-argument callback so invoking this object runs it.
 */
package app.preview

class InvokeCallbackAction(private val callback: () -> Unit) {
  operator fun invoke() {
    callback()
  }
}
