/*
 * Three recorder callbacks: start, success with a URI that may be null, and error with message
 * text.
 */
package audio

import android.net.Uri

/** Told by AudioRecorder when recording starts, ends with the recorded file, or fails. */
interface AudioRecorderListener {
    fun onStart()
    fun onSuccess(audioUri: Uri?)
    fun onError(message: String)
}
