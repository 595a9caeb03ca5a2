package rank

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object RankViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.rank.RankViewModel" } }
