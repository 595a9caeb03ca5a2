/*
 * A single process-wide pending flag that can be written only through setPending and flush.
 */
package app.user

/** Pending while the app finishes starting up; LanreZoViewModel flushes it. */
object CallProvider {
    var pending = false
        private set

    fun setPending(value: Boolean) { pending = value }

    fun flush() { pending = false }
}
