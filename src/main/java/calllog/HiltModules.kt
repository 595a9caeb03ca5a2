package calllog

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object CallLogViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.message.calllog.CallLogViewModel" } }
