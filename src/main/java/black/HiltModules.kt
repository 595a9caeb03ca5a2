package black

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object BlackViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.black.BlackViewModel" } }
