package start

import host.AppHost
import host.waitUntil
import stubserver.StubServers
import stubserver.User

/** Taps the middle of the [nth] control (from the end when negative) whose label starts with [label]. */
fun AppHost.tapBox(label: String, nth: Int = 0) {
    val boxes = clickables().filter { it.startsWith(label) }
    val box = boxes[if (nth < 0) boxes.size + nth else nth]
    val (l, t, r, b) = Regex("""\[(-?\d+),(-?\d+)-(-?\d+),(-?\d+)]""").find(box)!!.destructured
    tapAt((l.toInt() + r.toInt()) / 2, (t.toInt() + b.toInt()) / 2)
    waitFor(1000)
}

/** Waits for [text], then taps it a second later (the app ignores a click within 500 ms of the last). */
fun AppHost.tapWhen(text: String) {
    waitUntil(text)
    waitFor(1000)
    tap(text)
}

/** From Home to the Me tab (the last tab), then to the row [row] further down. */
fun AppHost.meRow(row: String): AppHost {
    tapBox("(no text)", -1)
    waitUntil("My Coins")
    waitFor(1000)
    drag(180, 600, 180, 200)
    waitFor(1000)
    tap(row)
    waitFor(2000)
    return this
}

/** The user registered as [name] on the stub server. */
fun StubServers.user(name: String = "Ada"): User = store.users.values.single { it.nickname == name }
