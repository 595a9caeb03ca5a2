package call

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object CallViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.call.CallViewModel" } }
