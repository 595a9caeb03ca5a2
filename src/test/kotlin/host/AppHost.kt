/*
 * Drives the running app for tests the way a user would. launch must come first: it starts the
 * activity, sets the clock baseline and collects every Compose root as it is created. Every read
 * and action goes through onMain, which first moves the main looper's clock up to real time and
 * then runs on the main thread. Reads lay out the shown roots and walk their semantics trees; taps
 * and typing invoke semantics actions; raw touches and keys go to the top window in
 * WindowManagerGlobal's list. waitFor only sleeps between main-thread passes.
 */
@file:OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)

package host

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManagerGlobal
import androidx.lifecycle.Lifecycle
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * The app's host here: starts MainActivity from the launcher intent under Robolectric (looper mode
 * INSTRUMENTATION_TEST, so the main thread runs on its own as on a phone) and works it through the
 * UI only: what a person sees (texts, toasts) and does (tap, touch, hold, drag, type, the back key, wait,
 * answer a permission prompt or an image picker, leave the app and come back, airplane mode).
 */
class AppHost {
    /**
     * Every Compose root created since launch, added from the view-created callback under its own
     * lock; it is never pruned, so shownRoots filters out the detached ones.
     */
    private val roots = mutableListOf<ViewRootForTest>()
    private val instrumentation = InstrumentationRegistry.getInstrumentation()
    /**
     * Set by launch; pick, grant and screenshot reach the activity through it.
     */
    lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * How many of the app's shown toasts toasts() has already returned.
     */
    private var toastsSeen = 0
    /**
     * The last permission request grant() answered, compared by identity so the same request is
     * never answered twice.
     */
    private var answered: Any? = null

    fun launch(): AppHost {
        // Sets the clock baseline to now: left at 0, the first keepPace would move the looper's
        // clock by the whole nanoTime value.
        paced = System.nanoTime()
        // Set before the activity starts so that its first root is caught too.
        ViewRootForTest.onViewCreatedCallback = { synchronized(roots) { roots.add(it) } }
        // a phone plays any sound it is given (the dialing ring): Robolectric's player wants its media described
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        scenario = ActivityScenario.launch(intent)
        return this
    }

    /**
     * Lets [ms] of real time pass while the main thread runs what falls due (the app's clock keeps pace
     * with real time, see [keepPace]). It never waits for the main looper to go idle: endless animations
     * never let it.
     */
    fun waitFor(ms: Long) {
        val end = System.nanoTime() + ms * 1_000_000
        while (true) {
            // The main thread runs at least once even when ms is zero or negative, because the
            // deadline is checked after this pass.
            onMain {}
            val left = (end - System.nanoTime()) / 1_000_000
            if (left <= 0) break
            // At most 100 ms between passes: waitFor(250) runs the main thread at about 0, 100,
            // 200 and 250 ms.
            Thread.sleep(minOf(left, 100))
        }
    }

    /** Real time (System.nanoTime) up to which the main looper's clock has been moved on. */
    private var paced = 0L

    /**
     * Moves the main looper's clock on by the real time passed since it last did, as time passes on a
     * phone: network threads, the stub server and the app's java.util.Timer tasks count real time, its
     * animations and coroutine delays the looper's clock. Every step that runs on the main thread calls
     * it first. (Each frame of an endless animation moves the looper's clock on by itself as well.)
     */
    private fun keepPace() = synchronized(this) {
        val now = System.nanoTime()
        val ms = (now - paced) / 1_000_000
        // Only whole milliseconds are moved, and paced moves by the same amount, so the rest
        // carries over: after 2.7 ms the clock moves 2 ms and 0.7 ms waits for the next call. The
        // lock keeps two callers from moving the same span twice.
        if (ms > 0) { ShadowSystemClock.advanceBy(Duration.ofMillis(ms)); paced += ms * 1_000_000 }
    }

    /** Runs [block] on the main thread once what is due before it has run, and waits for it. */
    private fun <T> onMain(block: () -> T): T {
        keepPace()
        var result: Result<T>? = null
        // runOnMainSync waits for block, which is queued after what is already due; runCatching
        // keeps an exception from escaping on the main thread, and getOrThrow rethrows it on the
        // test thread.
        instrumentation.runOnMainSync { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    /**
     * Closed dialogs and screens are detached or hidden, so they drop out here.
     */
    private fun shownRoots() = synchronized(roots) { roots.filter { it.view.isAttachedToWindow && it.view.isShown } }

    private fun nodes(): List<SemanticsNode> = onMain {
        val shown = shownRoots()
        // Robolectric draws no frames by itself: lay the roots out so that semantics match the state.
        shown.flatMap { root -> root.measureAndLayoutForTest(); walk(root.semanticsOwner.rootSemanticsNode) }
    }

    private fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }

    private fun textOf(node: SemanticsNode): String? {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        val edit = node.config.getOrNull(SemanticsProperties.EditableText)?.text
        // Text entries, editable text and content description are joined with spaces and blank
        // parts dropped, so Text ["20/min", "Mia"] gives "20/min Mia"; the result is null when
        // nothing is left.
        return listOfNotNull(texts, edit, node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "))
            .filter { it.isNotBlank() }.joinToString(" ").ifBlank { null }
    }

    /** The texts on screen, in layout order. */
    fun texts(): List<String> = nodes().mapNotNull { textOf(it) }

    /** Taps the control that shows [text] (the node itself or its nearest clickable parent). */
    fun tap(text: String) {
        // An exact match wins over a contains match; the fallback reads the screen again.
        val node = nodes().firstOrNull { textOf(it) == text } ?: nodes().firstOrNull { textOf(it)?.contains(text) == true }
            ?: error("nothing shows \"$text\"; on screen: ${texts()}")
        var n: SemanticsNode? = node
        // A text node often sits inside its clickable parent, so the search climbs until it finds
        // a node with OnClick; if no ancestor has one, tap fails.
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        val click = (n ?: error("\"$text\" is not clickable")).config[SemanticsActions.OnClick]
        onMain { click.action?.invoke() }
    }

    /** Types [text] into the field showing [field] (its text or hint), or into the first field. */
    fun type(text: String, field: String? = null) {
        val fields = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        val node = fields.firstOrNull { field == null || textOf(it)?.contains(field) == true } ?: error("no text field ${field ?: ""}")
        // SetText replaces the field's whole text at once, with no key events.
        onMain { node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text)) }
    }

    /** The windows on screen, bottom to top: the activity's, then dialogs, sheets and popups. */
    private fun windows(): List<View> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").filter { it.isAttachedToWindow && it.isShown }

    /** The top window that covers screen position ([x], [y]) px. */
    private fun windowAt(x: Int, y: Int): View =
        windows().last { w -> IntArray(2).also { w.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + w.width, it[1] + w.height).contains(x, y) } }

    /** The back key, to the top window (a dialog or a bottom sheet included). */
    fun back() = onMain {
        // mViews lists windows in the order they were added, so the last shown one is on top.
        val top = windows().last()
        val now = SystemClock.uptimeMillis()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) top.dispatchKeyEvent(KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0))
    }

    /** A real touch at screen position ([x], [y]) px, into the top window there. */
    fun tapAt(x: Int, y: Int) = drag(x, y, x, y, 0)

    /** A touch held at ([x], [y]) px for [ms] on the app's clocks, then lifted: a long press. */
    fun hold(x: Int, y: Int, ms: Long = 1000) {
        // Each step is its own onMain call, so the main thread and its clock run during the wait
        // between down and up.
        val window = onMain { windowAt(x, y) }
        val at = IntArray(2).also { onMain { window.getLocationOnScreen(it) } }
        val down = onMain { SystemClock.uptimeMillis() }
        fun send(action: Int) = onMain {
            // Coordinates are made window-local by subtracting the window's screen position; the
            // down time stays the same for both events.
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, (x - at[0]).toFloat(), (y - at[1]).toFloat(), 0)
            window.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN)
        waitFor(ms)
        send(MotionEvent.ACTION_UP)
    }

    /** Answers the image picker or camera the app opened, as the system does: [file] is the image chosen. */
    fun pick(file: File) = onMain {
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult ?: error("no picker is open")
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file.absoluteFile)))
        }
    }

    /** Presses at ([x1], [y1]), moves to ([x2], [y2]) over [steps] moves and lifts: a scroll, swipe or wheel turn. */
    fun drag(x1: Int, y1: Int, x2: Int, y2: Int, steps: Int = 10) = onMain {
        val window = windowAt(x1, y1)
        val at = IntArray(2).also { window.getLocationOnScreen(it) }
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, i: Int) {
            // coerceAtLeast(1) keeps steps 0 from dividing by zero, so tapAt's 0 sends only down
            // and up at one point. For drag(180, 650, 180, 150) the ten moves step y by 50 px,
            // with integer division truncating.
            val x = x1 + (x2 - x1) * i / steps.coerceAtLeast(1) - at[0]
            val y = y1 + (y2 - y1) * i / steps.coerceAtLeast(1) - at[1]
            // Event times are set 16 ms apart from down; all events go out in this one main-thread
            // pass, so the looper's clock does not move between them.
            val event = MotionEvent.obtain(down, down + i * 16L, action, x.toFloat(), y.toFloat(), 0)
            window.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..steps) send(MotionEvent.ACTION_MOVE, i)
        send(MotionEvent.ACTION_UP, steps)
    }

    /** The controls that take a click, with their bounds on screen (left,top-right,bottom px), so that an icon can be found. */
    fun clickables(): List<String> = onMain {
        shownRoots().flatMap { root ->
            val at = IntArray(2).also { root.view.getLocationOnScreen(it) }
            walk(root.semanticsOwner.rootSemanticsNode).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }.map { node ->
                val b = node.boundsInWindow
                // A clickable with no text of its own takes its children's texts, such as an icon
                // button labelled by its child.
                val label = textOf(node) ?: node.children.mapNotNull { textOf(it) }.joinToString(" ").ifBlank { "(no text)" }
                "$label [${b.left.toInt() + at[0]},${b.top.toInt() + at[1]}-${b.right.toInt() + at[0]},${b.bottom.toInt() + at[1]}]"
            }
        }
    }

    /** The toasts shown since the last call. */
    fun toasts(): List<String> = onMain {
        val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        // Only toasts shown since the last call are returned, and the count then moves to
        // everything shown so far.
        shown.drop(toastsSeen).also { toastsSeen = shown.size }.map { toast ->
            // a plain toast keeps its text; one with its own view (blankj's) shows the texts of its views
            ReflectionHelpers.getField<CharSequence?>(shadowOf(toast), "text")?.toString() ?: viewTexts(toast.view).joinToString(" ")
        }
    }

    private fun viewTexts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { viewTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Answers the permission prompt on screen: allow or deny what it asks. */
    fun grant(allow: Boolean = true) = onMain {
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            // With no request, or only the one already answered, the call does nothing, so calling
            // grant when no prompt came is harmless.
            if (request == null || request === answered) return@onActivity
            answered = request
            val app = shadowOf(RuntimeEnvironment.getApplication())
            if (allow) app.grantPermissions(*request.requestedPermissions) else app.denyPermissions(*request.requestedPermissions)
            val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // The activity gets one result per permission: all allowed or all denied.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        }
    }

    /** The app to the background (home key) and back. */
    fun background() { keepPace(); scenario.moveToState(Lifecycle.State.CREATED) }
    /**
     * As in background, keepPace runs first so the lifecycle move happens at the app's current
     * time.
     */
    fun foreground() { keepPace(); scenario.moveToState(Lifecycle.State.RESUMED) }

    /** The device's network off (as airplane mode) or on, as the system's connectivity reports it. */
    fun network(on: Boolean) = onMain {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            else ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)
        // Read before the active info changes; with no network at all the callbacks are skipped.
        val network = cm.activeNetwork ?: cm.allNetworks.firstOrNull()
        shadowOf(cm).setActiveNetworkInfo(info)
        shadowOf(cm).setDefaultNetworkActive(on)
        if (network != null) for (callback in shadowOf(cm).networkCallbacks) if (on) callback.onAvailable(network) else callback.onLost(network)
        announceConnectivity()
    }

    /** Draws the activity's window into a PNG. */
    fun screenshot(file: File) = onMain {
        var view: View? = null
        scenario.onActivity { view = it.window.decorView }
        val v = view!!
        // Bitmap.createBitmap rejects zero sizes, so a window not yet laid out still gives a 1 by
        // 1 image.
        val bitmap = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
