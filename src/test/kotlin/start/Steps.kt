/*
 * Gives the tests shared steps: tapping a control at the centre of its label, reaching a row of
 * the Me tab, looking up a registered user on the stub server, and answering the album picker with
 * a freshly made PNG. Each UI step ends with a wait, so the next step sees the settled screen.
 */
package start

import android.graphics.Bitmap
import android.graphics.Color
import host.AppHost
import host.centerOf
import host.press
import host.waitUntil
import stubserver.StubServers
import stubserver.User
import java.io.File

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
    // Dragging up from y 600 to 200 scrolls the page so the row further down comes on screen.
    drag(180, 600, 180, 200)
    waitFor(1000)
    tap(row)
    waitFor(2000)
    return this
}

/** The user registered as [name] on the stub server. */
fun StubServers.user(name: String = "Ada"): User = store.users.values.single { it.nickname == name }

/** Answers the photo choice as a person does: the album, its permission allowed, then a PNG picked in the picker. */
fun AppHost.pickPng() {
    press("Choose from Album")
    waitFor(1000)
    grant()
    waitFor(1000)
    val file = File.createTempFile("picked", ".png").apply { deleteOnExit() }
    file.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    pick(file)
}
