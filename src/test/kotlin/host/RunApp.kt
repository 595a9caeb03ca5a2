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
 * app and plays the user steps of the file named by -Dsteps, one a line:
 *   tap TEXT | type TEXT [into FIELD] | back | wait [SECONDS] | screenshot FILE.png | print
 * After each step it prints the texts on screen. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class RunApp {
    @Test
    fun run() {
        val steps = File(System.getProperty("steps") ?: error("-Dsteps=FILE is missing")).readLines()
        val servers = StubServers.start().applySystemProperties()
        try {
            val host = AppHost().launch()
            host.waitFor(1000)
            for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
                val word = line.substringBefore(' ')
                val rest = line.substringAfter(' ', "")
                when (word) {
                    "tap" -> host.tap(rest)
                    "type" -> if (" into " in rest) host.type(rest.substringBefore(" into "), rest.substringAfter(" into "))
                        else host.type(rest)
                    "back" -> host.back()
                    "wait" -> host.waitFor(((rest.toDoubleOrNull() ?: 3.0) * 1000).toLong())
                    "screenshot" -> host.screenshot(File(rest))
                    "print" -> {}
                    else -> if (!broadcasterStep(servers, line)) error("unknown step: $line")
                }
                host.waitFor(500)
                println("> $line")
                host.texts().forEach { println("  $it") }
            }
        } finally {
            servers.stop()
        }
    }
}
