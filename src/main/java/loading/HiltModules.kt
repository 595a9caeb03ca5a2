package loading

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object RandomLoadingViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.match.loading.RandomLoadingViewModel" } }
