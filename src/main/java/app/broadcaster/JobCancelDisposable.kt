/*
 * Cancels the held coroutine job when the surrounding Compose disposable effect is disposed.
 */
package app.broadcaster

import androidx.compose.runtime.DisposableEffectResult

import kotlinx.coroutines.Job

class JobCancelDisposable(private val job: Job) : DisposableEffectResult {
    override fun dispose() {
        job.cancel()
    }
}
