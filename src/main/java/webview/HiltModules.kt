package webview

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object WebViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.webview.WebViewModel" } }
