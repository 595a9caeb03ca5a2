/*
 * A callable object whose invoke does nothing, for no-argument action slots.
 */
package app.preview

object EmptyAction {
  operator fun invoke() {}
}
