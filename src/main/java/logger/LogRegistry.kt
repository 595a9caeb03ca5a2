package logger

import com.blankj.utilcode.util.LogUtils

/** The switch and writer of the tagged AppLogger: it follows the app logger (app.support.AppLogger). */
class LogRegistry private constructor() {
    fun isEnabled(): Boolean = app.support.AppLogger.isEnabled()

    fun writer(): LogRegistry? = this

    fun debug(tag: String, msg: String) = LogUtils.dTag(tag, msg)
    fun info(tag: String, msg: String) = LogUtils.iTag(tag, msg)
    fun warn(tag: String, msg: String) = LogUtils.wTag(tag, msg)
    fun error(tag: String, msg: String?, err: Throwable?) = LogUtils.eTag(tag, msg, err)

    companion object {
        val instance = LogRegistry()
    }
}
