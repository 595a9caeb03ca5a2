package config

/** Keys of the server app config (AppConfigManager.findConfigValue) and of the stored IM key. */
object ConfigKeys {
    const val rcAppKey = "rc_app_key"
    const val rcAreaCode = "rc_area_code"
    const val gltKey = "google_translation_key"

    const val afDevKey = "af_dev_key"

    fun getRtck(): String = "rtck"
}
