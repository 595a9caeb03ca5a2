package splash

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object SplashViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.splash.SplashViewModel" } }
