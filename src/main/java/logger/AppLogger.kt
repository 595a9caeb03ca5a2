/*
 * Forwards log calls at debug, info, warn and error levels to the writer of the shared log
 * registry. Each method reads the registry and returns early if logging is disabled. It also drops
 * the message when writer() yields null.
 */
package logger

object AppLogger {

    fun debug(tag: String, msg: String) {
        val r = LogRegistry.instance
        if (!r.isEnabled()) return
        r.writer()?.debug(tag, msg)
    }

    fun info(tag: String, msg: String) {
        val r = LogRegistry.instance
        if (!r.isEnabled()) return
        r.writer()?.info(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        val r = LogRegistry.instance
        if (!r.isEnabled()) return
        r.writer()?.warn(tag, msg)
    }

    fun error(tag: String, msg: String) {
        val r = LogRegistry.instance
        if (!r.isEnabled()) return
        r.writer()?.error(tag, msg, null)
    }

    fun errorWithCause(tag: String, msg: String, err: Throwable) {
        val r = LogRegistry.instance
        if (!r.isEnabled()) return
        r.writer()?.error(tag, msg, err)
    }

    /**
     * Uses the throwable's message as the log text, which is null when the throwable carries no
     * message.
     */
    fun errorFromThrowable(tag: String, err: Throwable) {
        val r = LogRegistry.instance
        if (!r.isEnabled()) return
        r.writer()?.error(tag, err.message, err)
    }
}
