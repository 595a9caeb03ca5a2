package index

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object BroadcasterWallViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.index.BroadcasterWallViewModel" } }
object TabIndexViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.index.TabIndexViewModel" } }
