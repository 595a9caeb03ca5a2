/*
 * Cancels the held coroutine job when Compose disposes the effect returning this result.
 */
package app.preview

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.Job

class JobDisposable(private val job: Job): DisposableEffectResult {
  override fun dispose() {
    job.cancel()
  }
}
