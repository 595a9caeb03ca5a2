@file:OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)

package host

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.lanrezo.MainActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The app's host here: starts MainActivity from the launcher intent under Robolectric (looper mode
 * INSTRUMENTATION_TEST, so the main thread runs on its own as on a phone) and works it through the
 * UI only: what a person sees (texts) and does (tap, type, back, wait).
 */
class AppHost {
    private val roots = mutableListOf<ViewRootForTest>()
    private val instrumentation = InstrumentationRegistry.getInstrumentation()
    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch(): AppHost {
        ViewRootForTest.onViewCreatedCallback = { synchronized(roots) { roots.add(it) } }
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        scenario = ActivityScenario.launch(intent)
        return this
    }

    /** Lets the app run for [ms]: the main looper's clock and real time (for network threads) advance. */
    fun waitFor(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            left -= 100
        }
        instrumentation.waitForIdleSync()
    }

    private fun <T> onMain(block: () -> T): T {
        var result: Result<T>? = null
        instrumentation.runOnMainSync { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    private fun nodes(): List<SemanticsNode> = onMain {
        val shown = synchronized(roots) { roots.filter { it.view.isAttachedToWindow && it.view.isShown } }
        // Robolectric draws no frames by itself: lay the roots out so that semantics match the state.
        shown.flatMap { root -> root.measureAndLayoutForTest(); walk(root.semanticsOwner.rootSemanticsNode) }
    }

    private fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }

    private fun textOf(node: SemanticsNode): String? {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        val edit = node.config.getOrNull(SemanticsProperties.EditableText)?.text
        return listOfNotNull(texts, edit, node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "))
            .filter { it.isNotBlank() }.joinToString(" ").ifBlank { null }
    }

    /** The texts on screen, in layout order. */
    fun texts(): List<String> = nodes().mapNotNull { textOf(it) }

    /** Taps the control that shows [text] (the node itself or its nearest clickable parent). */
    fun tap(text: String) {
        val node = nodes().firstOrNull { textOf(it) == text } ?: nodes().firstOrNull { textOf(it)?.contains(text) == true }
            ?: error("nothing shows \"$text\"; on screen: ${texts()}")
        var n: SemanticsNode? = node
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        val click = (n ?: error("\"$text\" is not clickable")).config[SemanticsActions.OnClick]
        onMain { click.action?.invoke() }
    }

    /** Types [text] into the field showing [field] (its text or hint), or into the first field. */
    fun type(text: String, field: String? = null) {
        val fields = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        val node = fields.firstOrNull { field == null || textOf(it)?.contains(field) == true } ?: error("no text field ${field ?: ""}")
        onMain { node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text)) }
    }

    fun back() = onMain { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }

    /** Draws the activity's window into a PNG. */
    fun screenshot(file: File) = onMain {
        var view: View? = null
        scenario.onActivity { view = it.window.decorView }
        val v = view!!
        val bitmap = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
