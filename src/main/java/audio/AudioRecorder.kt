/*
 * Records microphone audio as AAC in an MPEG-4 file and reports the outcome through a listener.
 * start() creates the output file and its Uri, configures a fresh MediaRecorder and begins
 * recording. stop() ends it and passes that Uri to onSuccess. Both paths clear the recording flag
 * after the callback.
 */
package audio

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import java.io.File

class AudioRecorder(context: Context?, listener: AudioRecorderListener?) {
    
    private var context: Context? = context
    private var listener: AudioRecorderListener? = listener
    
    private var recorder: MediaRecorder? = null
    private var recording: Boolean = false
    private var outputUri: Uri? = null
    
    /**
     * Throws if no context was given. If prepare fails, onError runs and the recorder is never
     * started.
     */
    fun start() {
        if (context == null) throw IllegalStateException("Context cannot be null")
        
        val output: File = AudioFiles.createFile("m4a")
        outputUri = AudioFiles.toUri(context!!, output)
        
        val recorder = MediaRecorder()
        this.recorder = recorder
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setOutputFile(output.absolutePath)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        try {
            recorder.prepare()
        } catch (error: Exception) {
            error.printStackTrace()
            notifyError(error.toString())
            return
        }
        recorder.start()
        this.recording = true
        this.listener?.onStart()
    }
    
    /**
     * Blocks the calling thread for 150 ms before stopping. If start() was never called, recorder
     * is null, so the calls are skipped and onSuccess receives a null Uri.
     */
    fun stop() {
        try {
            Thread.sleep(150)
            this.recorder?.stop()
            this.recorder?.release()
            this.recorder = null
            notifySuccess(outputUri)
        } catch (error: Exception) {
            error.printStackTrace()
            notifyError(error.toString())
        }
    }
    
    /**
     * Reports the message first and clears the recording flag afterwards, so listeners still see
     * the old flag value.
     */
    private fun notifyError(message: String) {
        listener?.onError(message)
        recording = false
    }
    
    private fun notifySuccess(audioUri: Uri?) {
        listener?.onSuccess(audioUri)
        recording = false
    }
}
