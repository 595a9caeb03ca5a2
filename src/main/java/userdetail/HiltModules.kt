package userdetail

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object UserDetailViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.userdetail.UserDetailViewModel" } }
