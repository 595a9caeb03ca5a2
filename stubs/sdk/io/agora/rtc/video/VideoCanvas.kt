// Stand-in for the Agora RTC SDK 3.x render target (io.agora.rtc.video.VideoCanvas): a plain holder of the view, mode and uid.
package io.agora.rtc.video

import android.view.View

class VideoCanvas(val view: View?, val renderMode: Int, val uid: Int) {
    companion object {
        const val RENDER_MODE_HIDDEN = 1
    }
}
