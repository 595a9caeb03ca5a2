package home

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object HomeViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.HomeViewModel" } }
