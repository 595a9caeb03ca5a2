package homedialog

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object MigrateUserViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.dialog.home.MigrateUserViewModel" } }
object NewUserRewardViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.dialog.home.NewUserRewardViewModel" } }
object RewardActivityViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.dialog.home.RewardActivityViewModel" } }
