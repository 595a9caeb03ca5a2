/*
 * A singleton logger that sends messages to LogUtils under one fixed tag. Every method does
 * nothing unless the private enabled flag is true, and it starts false. logLong handles text too
 * long for one log line by printing it in pieces.
 */
package app.support

import android.util.Log
import com.blankj.utilcode.util.LogUtils

object AppLogger {
    private val tag = "AppLog"
    private var enabled: Boolean = false
    private val consoleOutput: Boolean = true

    init {
        // LogUtils is configured once, when the object is first touched, so the settings are in
        // place before any log call.
        LogUtils.getConfig().setStackDeep(1)
        LogUtils.getConfig().setStackOffset(6)
    }

    fun info(message: String) {
        if (enabled) {
            LogUtils.i(tag, message)
        }
    }

    fun logLong(message: String?) {
        if (enabled) {
            if (tag.isNotEmpty() && !message.isNullOrEmpty()) {
                // Messages over 3072 characters go to Log.d in 3072-character chunks, and each
                // printed chunk's text is removed from the remainder. A 7000-character message
                // with no repeated chunk prints as 3072, 3072 and 856.
                if (message.length > 3072) {
                    var stripText: String = message
                    while (stripText.length > 3072) {
                        val chunkStr = stripText.substring(0, 3072)

                        //去除已经打印的并且开始下次循环判断
                        stripText = stripText.replace(chunkStr, "")

                        //打印出来
                        Log.d(tag, chunkStr)
                    }
                    Log.d(tag, stripText)
                } else {
                    // Short messages are logged at info level through LogUtils, while long ones
                    // above go out at debug level.
                    LogUtils.i(tag, message)
                }
            }
        }
    }

    fun warn(message: String) {
        if (enabled) {
            LogUtils.w(tag, message)
        }
    }

    fun error(message: String, throwable: Throwable? = null) {
        if (enabled) {
            LogUtils.e(tag, message, throwable)
        }
    }

    fun debug(message: String) {
        if (enabled) {
            LogUtils.d(tag, message)
        }
    }

    fun isEnabled(): Boolean {
        return enabled
    }

}
