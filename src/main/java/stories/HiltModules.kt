package stories

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object StoriesViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.home.stories.StoriesViewModel" } }
