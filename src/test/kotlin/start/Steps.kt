package start

import host.AppHost
import host.centerOf
import host.waitUntil
import stubserver.StubServers
import stubserver.User

/** Taps the middle of the [nth] control (from the end when negative) whose label starts with [label]. */
fun AppHost.tapBox(label: String, nth: Int = 0) {
    centerOf(label, nth).let { (x, y) -> tapAt(x, y) }
    waitFor(1000)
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
