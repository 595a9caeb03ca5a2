/*
 * Adapts an Int callback to a no-argument action by always passing 1.
 */
package app.preview

class InvokeWithOneAction(private val callback: (Int) -> Unit) {
  operator fun invoke() {
    callback(1)
  }
}
