/*
 * Person-paced helpers for AppHost. `waitUntil` polls the screen's texts once a second and `press`
 * adds a second's pause before each tap to clear the app's click guard. `centerOf` reads screen
 * coordinates from the bounds in a clickable's label. `toHome` walks the first run and
 * `closeDialogs` dismisses Home's dialogs until the screen stays quiet.
 */
package host

import org.junit.Assert.fail
import stubserver.StubServers

/** Waits up to [seconds] for [text] to show (a whole text on screen or a part of one). */
fun AppHost.waitUntil(text: String, seconds: Int = 30): AppHost {
    // The screen is checked once per second, so the default of 30 allows about 30 s; a whole-text
    // match or any substring counts.
    repeat(seconds) {
        if (texts().any { it == text || text in it }) return this
        waitFor(1000)
    }
    // `fail` throws AssertionError, so the return after it is never reached.
    fail("\"$text\" not shown: ${texts()}")
    return this
}

/** Taps [text] once it shows and the app's 500 ms click guard has passed. */
fun AppHost.press(text: String): AppHost = waitUntil(text).apply { waitFor(1000); tap(text) }

/** The middle of the [nth] clickable control (from the end when negative) whose label starts with [label], in screen px. */
fun AppHost.centerOf(label: String, nth: Int = -1): Pair<Int, Int> {
    val boxes = clickables().filter { it.startsWith(label) }
    // A negative nth counts from the end, so -1 is the last match. The label's trailing bounds
    // "[10,20-110,60]" give the centre (60, 40); no match or an out-of-range index throws.
    val (l, t, r, b) = Regex("""\[(-?\d+),(-?\d+)-(-?\d+),(-?\d+)]$""").find(boxes[if (nth < 0) boxes.size + nth else nth])!!.destructured.toList().map(String::toInt)
    return (l + r) / 2 to (t + b) / 2
}

/** The coins of the user registered as [name] on the stub server. */
fun StubServers.coins(name: String = "Ada"): Int = synchronized(store) { store.users.values.first { it.nickname == name }.coins }

/** Launches the app from the launcher (the stub servers run already). */
fun startApp(): AppHost = AppHost().launch()

/**
 * A first run to Home as a new user: the guide, Fast Login with the terms confirmed, Register with
 * [name] and a gender, then Home's first-run dialogs closed one by one as they come.
 */
fun AppHost.toHome(name: String = "Ada"): AppHost {
    // the app's clicks ignore a second one within 500 ms of the last: a person's pace, a second a tap
    waitUntil("Experiment").tap("Experiment")
    waitFor(1000)
    waitUntil("Fast Login").tap("Fast Login")
    waitFor(1000)
    waitUntil("Confirm").tap("Confirm")
    // Girl appears once Register shows, which is when typing the name can start.
    waitUntil("Girl")
    type(name)
    tap("Girl")
    waitFor(1000)
    tap("Enter")
    // Popular marks Home, and its dialogs come after it.
    waitUntil("Popular")
    closeDialogs()
    return this
}

/** Closes Home's dialogs, whichever shows, until none has shown for a few seconds. */
fun AppHost.closeDialogs() {
    // Counts checks in a row that found no dialog; four quiet seconds end the loop.
    var quiet = 0
    while (quiet < 4) {
        waitFor(1000)
        val shown = texts()
        when {
            "Receive" in shown -> tap("Receive")
            "ic_new_user_reward_close" in shown -> tap("ic_new_user_reward_close")
            // After Receive and the reward close icon, dialogs with no close control are closed
            // with the back key.
            DIALOG_MARKS.any { it in shown } -> back()
            else -> { quiet++; continue }
        }
        // Handling a dialog resets the count, since another may follow.
        quiet = 0
        waitFor(1000)
    }
}

/** The VIP popup has no close control: the back key closes it. */
private val DIALOG_MARKS = listOf("Restore Purchase")
