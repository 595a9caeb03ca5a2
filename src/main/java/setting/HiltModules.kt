package setting

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object SettingViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.setting.SettingViewModel" } }
