package dialog

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object PaymentChannelViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.dialog.PaymentChannelViewModel" } }
