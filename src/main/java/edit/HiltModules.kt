package edit

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object EditViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.edit.EditViewModel" } }
object PhoneOptionViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.edit.PhoneOptionViewModel" } }
