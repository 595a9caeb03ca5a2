package follow

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object FollowViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.message.follow.FollowViewModel" } }
