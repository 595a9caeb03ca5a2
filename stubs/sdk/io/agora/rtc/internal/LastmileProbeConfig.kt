// Stand-in for the Agora RTC SDK 3.x network probe settings (io.agora.rtc.internal.LastmileProbeConfig): a plain holder.
package io.agora.rtc.internal

class LastmileProbeConfig {
    @JvmField var probeUplink = false
    @JvmField var probeDownlink = false
    @JvmField var expectedUplinkBitrate = 0
    @JvmField var expectedDownlinkBitrate = 0
}
