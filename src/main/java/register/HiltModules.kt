package register

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object RegisterViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.register.RegisterViewModel" } }
