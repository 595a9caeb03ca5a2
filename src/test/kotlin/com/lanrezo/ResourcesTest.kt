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

/** The resources the code reads resolve through the ids that the first commit's R classes give. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val res = RuntimeEnvironment.getApplication().resources

    @Test
    fun codeResourcesResolveThroughFirstCommitIds() {
        assertEquals("Fast Login", res.getString(R.string.fast_login))
        assertEquals("Valid until 2026-12-14", res.getString(R.string.valid_until, "2026-12-14"))
        assertEquals("com.lanrezo:drawable/ic_back", res.getResourceName(R.drawable.ic_back))
        val logo = res.getDrawable(R.mipmap.ic_app_logo, null) as BitmapDrawable
        assertTrue(logo.bitmap.width > 0)
        assertEquals("abc_vector_test",
            res.getResourceEntryName(androidx.appcompat.resources.`R$drawable`.abc_vector_test))
    }
}
