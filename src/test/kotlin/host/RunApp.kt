/*
 * Plays a step script against the real app on top of the stub servers, for a person to watch
 * instead of to assert. Each line names an AppHost action, or a broadcaster step passed on to
 * `broadcasterStep`. After every step it waits half a second and prints the screen's texts and
 * toasts. The servers stop in `finally` even when a step throws.
 */
package host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers
import java.io.File

/**
 * The start command (tools/run-app.sh): starts the stub servers, points the app at them, launches the
 * app and plays the user steps of the file named by -Dsteps, one a line (the README lists them).
 * After each step it prints the texts on screen and the toasts shown since the step before.
 * Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class RunApp {
    @Test
    fun run() {
        val steps = File(System.getProperty("steps") ?: error("-Dsteps=FILE is missing")).readLines()
        // The servers start and set their system properties before the app launches, so the app
        // reads the stub addresses.
        val servers = StubServers.start().applySystemProperties()
        try {
            val host = AppHost().launch()
            host.waitFor(1000)
            // Blank lines and lines starting with # are skipped.
            for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
                val word = line.substringBefore(' ')
                val rest = line.substringAfter(' ', "")
                // Only the integer words are kept, so "drag 100 800 100 200" gives n = [100, 800,
                // 100, 200]; a word that is not a number shifts the indexes.
                val n = rest.split(' ').mapNotNull { it.toIntOrNull() }
                when (word) {
                    "tap" -> host.tap(rest)
                    "tapat" -> host.tapAt(n[0], n[1])
                    "tapif" -> if (host.texts().any { rest in it }) host.tap(rest)
                    "hold" -> host.hold(n[0], n[1], ((rest.split(' ').getOrNull(2)?.toDoubleOrNull() ?: 1.0) * 1000).toLong())
                    "pick" -> host.pick(File(rest))
                    "drag" -> host.drag(n[0], n[1], n[2], n[3])
                    "type" -> if (" into " in rest) host.type(rest.substringBefore(" into "), rest.substringAfter(" into "))
                        else host.type(rest)
                    "back" -> host.back()
                    "wait" -> host.waitFor(((rest.toDoubleOrNull() ?: 3.0) * 1000).toLong())
                    "grant" -> host.grant(true)
                    "deny" -> host.grant(false)
                    "background" -> host.background()
                    "foreground" -> host.foreground()
                    "network" -> host.network(rest == "on")
                    "screenshot" -> host.screenshot(File(rest))
                    "clickables" -> host.clickables().forEach { println("  clickable: $it") }
                    "print" -> {}
                    else -> if (!broadcasterStep(servers, line)) error("unknown step: $line")
                }
                // The pause gives the step's effects time to settle before the screen is printed.
                host.waitFor(500)
                println("> $line")
                host.texts().forEach { println("  $it") }
                host.toasts().forEach { println("  toast: $it") }
            }
        } finally {
            servers.stop()
        }
    }
}
