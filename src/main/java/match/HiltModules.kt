package match

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object TabMatchViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.match.TabMatchViewModel" } }
