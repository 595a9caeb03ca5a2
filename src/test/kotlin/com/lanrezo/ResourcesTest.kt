/*
 * Checks resource ids in two ways: named strings, a drawable, a mipmap bitmap and a library
 * drawable resolve to the expected values, and every R.type.name that the main sources use has a
 * resource.
 */
package com.lanrezo

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** The resources the code reads resolve through the ids that the first commit's R classes give. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val res = RuntimeEnvironment.getApplication().resources

    @Test
    fun codeResourcesResolveThroughFirstCommitIds() {
        assertEquals("Fast Login", res.getString(R.string.fast_login))
        // The format argument must be substituted into the string's placeholder.
        assertEquals("Valid until 2026-12-14", res.getString(R.string.valid_until, "2026-12-14"))
        assertEquals("com.lanrezo:drawable/ic_back", res.getResourceName(R.drawable.ic_back))
        val logo = res.getDrawable(R.mipmap.ic_app_logo, null) as BitmapDrawable
        assertTrue(logo.bitmap.width > 0)
        assertEquals("abc_vector_test",
            res.getResourceEntryName(androidx.appcompat.resources.`R$drawable`.abc_vector_test))
    }

    @Test
    fun everyIdThatCompiledCodeNamesHasAResource() {
        // Source paths relative to src/main/java, one per line; blank lines are dropped.
        val skipped = File("not-compiled.txt").readLines().map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        val src = File("src/main/java")
        val missing = src.walk().filter { it.extension in setOf("kt", "java") && it.relativeTo(src).path !in skipped }
            .filter { f -> f.readText().let { "import com.lanrezo.R\n" in it || it.startsWith("package com.lanrezo\n") } }
            .flatMap { Regex("""(?<![\w.])R\.(\w+)\.(\w+)""").findAll(it.readText()).map { m -> m.groupValues[1] to m.groupValues[2] } }
            .toSet().filter { (type, name) ->
                val field = Class.forName("com.lanrezo.R\$$type").getField(name)
                field.type == Int::class.javaPrimitiveType && runCatching { res.getResourceName(field.getInt(null)) }.isFailure
            }
        assertEquals(emptyList<Pair<String, String>>(), missing.sortedBy { it.toString() })
    }
}
