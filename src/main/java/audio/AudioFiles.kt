/*
 * Names each recording after the current time in milliseconds, inside an audio subfolder of the
 * cache that is created if absent. toUri turns a file into a file URI.
 */
package audio

import android.content.Context
import android.net.Uri
import com.blankj.utilcode.util.Utils
import java.io.File

/** Where recordings go: one new file per recording in the app's cache. */
object AudioFiles {
    fun createFile(extension: String): File =
        File(Utils.getApp().cacheDir, "audio").apply { mkdirs() }.let { File(it, "${System.currentTimeMillis()}.$extension") }

    fun toUri(context: Context, file: File): Uri = Uri.fromFile(file)
}
