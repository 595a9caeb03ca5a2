package login

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object LoginViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.login.LoginViewModel" } }
