package vip

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object CyteTroViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.me.vip.CyteTroViewModel" } }
