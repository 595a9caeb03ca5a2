/*
 * Holds a callback and runs it each time the object is invoked.
 */
package app.preview

class InvokeCallbackWrapper(private val callback: () -> Unit) {
  operator fun invoke() {
    callback()
  }
}
