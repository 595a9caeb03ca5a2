/*
 * Coin-test helpers built on press and waitUntil. `signUp` reaches Home but leaves its dialogs,
 * and `untilDialog` closes them until a wanted one shows. `openMe` finds the Me tab from its
 * position on screen, and `buy` runs the store's purchase sheet.
 */
package jobs

import host.AppHost
import host.press
import host.waitUntil

/** A new user's first run up to Home, its first-run dialogs left showing. */
fun AppHost.signUp(name: String = "Ada"): AppHost {
    press("Experiment").press("Fast Login").press("Confirm").waitUntil("Girl").type(name)
    return press("Girl").press("Enter").waitUntil("Popular")
}

/** Closes Home's first-run dialogs, whichever comes, until the one showing [mark]. */
fun AppHost.untilDialog(mark: String): AppHost {
    // Up to 20 rounds 1.5 s apart look for the mark; failing that, `waitUntil` waits up to 30 s
    // more and then fails.
    repeat(20) {
        val shown = texts()
        when {
            shown.any { mark in it } -> return this
            "ic_new_user_reward_close" in shown -> press("ic_new_user_reward_close")
            "Receive" in shown -> press("Receive")
            "Restore Purchase" in shown -> back()
        }
        waitFor(1500)
    }
    return waitUntil(mark)
}

/** The Me tab: the rightmost of the icon tabs along Home's bottom edge. */
fun AppHost.openMe(): AppHost {
    // The tabs are textless controls; each label's bounds become [left, top, right, bottom].
    val tabs = clickables().filter { it.startsWith("(no text) [") }
        .map { Regex("""\[(\d+),(\d+)-(\d+),(\d+)]""").find(it)!!.groupValues.drop(1).map(String::toInt) }
    // Among the boxes whose bottom is lowest, the one that starts furthest right is Me: for
    // [0,2000,270,2100] and [810,2000,1080,2100] it taps (945, 2050).
    val me = tabs.filter { it[3] == tabs.maxOf { t -> t[3] } }.maxBy { it[0] }
    tapAt((me[0] + me[2]) / 2, (me[1] + me[3]) / 2)
    return waitUntil("My Coins")
}

/** Buys the coin store's pack [pack] through [channel] (the sheet's Confirm). */
fun AppHost.buy(pack: String, channel: String): AppHost = press(pack).press(channel).press("Confirm")
