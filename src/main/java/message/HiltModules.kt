package message

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object TabMessageViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.message.TabMessageViewModel" } }
