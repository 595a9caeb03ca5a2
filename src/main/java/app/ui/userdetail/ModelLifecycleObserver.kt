package app.ui.userdetail

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lanrezo.ui.pages.userdetail.UserDetailViewModel
import com.google.accompanist.systemuicontroller.SystemUiController

/** Updates the status bar on resume; on stop marks the model active and clears the bar color when offset is 0. */
class ModelLifecycleObserver(
    private val model: UserDetailViewModel,
    private val offset: Float,
    private val sheetState: SystemUiController,
    private val active: Boolean,
) : DefaultLifecycleObserver {
    /**
     * Runs on every resume, including returning from another screen, so the status bar is
     * reapplied each time.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        model.updateStatusBar(sheetState)
    }

    /**
     * On stop the model is set active before any bar reset, and the color is cleared only when
     * offset is exactly 0.0f.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        model.active = true
        // Exact float comparison: an offset such as 0.001f skips the reset and leaves the bar
        // color as it was.
        if (offset == 0.0f) sheetState.setStatusBarColor(
            Color.Transparent,
            active,
        )
    }
}
