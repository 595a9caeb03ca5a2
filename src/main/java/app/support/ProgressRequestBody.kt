/*
 * Streams a file as an image request body in 8 KB chunks and calls onUploadProgress with a 0 to
 * 100 percentage while writing. By default the progress is only logged.
 */
package app.support

import java.io.File
import java.io.FileInputStream
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink

class ProgressRequestBody(
    private val file: File,
    private val onUploadProgress: (Int) -> Unit = { progress ->
        AppLogger.debug("upload progress $progress")
    }
) : RequestBody() {

    // The length is the file's size, which matches the bytes writeTo copies.
    override fun contentLength(): Long {
        return file.length()
    }

    override fun contentType(): MediaType? {
        return "image/*".toMediaType()
    }

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        var uploaded = 0L
        val buffer = ByteArray(8192)
        FileInputStream(file).use { input ->
            var bytesRead: Int
            while (input.read(buffer).also { bytesRead = it } != -1) {
                // The percentage counts bytes written before this chunk, e.g. 8192 of 20000 bytes
                // gives 40.
                val progress = ((100 * uploaded) / total).toInt()
                onUploadProgress(progress)
                uploaded += bytesRead
                sink.write(buffer, 0, bytesRead)
            }
        }
    }
}
