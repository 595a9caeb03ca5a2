package service

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object MachineServiceModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.me.service.MachineServiceModel" } }
