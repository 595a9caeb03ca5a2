package ui

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object LanreZoViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.LanreZoViewModel" } }
