package messages

import host.AppHost
import host.centerOf
import host.waitUntil
import stubserver.StubServers
import stubserver.User

/** A real touch on the control showing [label] (for one whose text is not on its clickable node). */
fun AppHost.touch(label: String) = centerOf(label).let { (x, y) -> tapAt(x, y) }

/** A long press on the control showing [label]: a touch held a second. */
fun AppHost.longPress(label: String) = centerOf(label).let { (x, y) -> hold(x, y) }

/** The app's user on the stub server (the newest ordinary user), read under the store's lock. */
fun <T> StubServers.me(read: (User) -> T): T = synchronized(store) { read(store.users.values.last { it.userType == 1 && !it.deleted }) }

/** Waits for [text], then a second more: the app's clicks ignore one within 500 ms of the last. */
fun AppHost.see(text: String, seconds: Int = 30): AppHost = waitUntil(text, seconds).apply { waitFor(1000) }
