/*
 * A function object with no arguments; invoking it only calls CalveLinManager.startCallCheck.
 */
package app.ui.lazylist

import app.calvelin.CalveLinManager

/**
 * This is the default accept action: after acceptance it starts the call check.
 */
internal class AcceptCallAction : () -> Unit{
    override fun invoke() {
        CalveLinManager.startCallCheck()
    }
}
