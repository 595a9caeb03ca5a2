// Stand-in for the Agora RTC SDK 3.x camera settings (io.agora.rtc.video.CameraCapturerConfiguration): a plain holder.
package io.agora.rtc.video

class CameraCapturerConfiguration(val dimensions: CaptureDimensions, val cameraDirection: CAMERA_DIRECTION) {
    class CaptureDimensions(val width: Int, val height: Int)
    /**
     * Lacks Agora's CAMERA_REAR value.
     */
    enum class CAMERA_DIRECTION { CAMERA_FRONT }
    companion object {
        @JvmField val CD_1920x1080 = CaptureDimensions(1920, 1080)
    }
}
