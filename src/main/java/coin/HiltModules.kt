/*
 * Two key holders for the coin view models; each provide is a JVM static method returning a
 * constant.
 */
package coin

// Key of each view model in DaggerLanreZoComponent's maps (its class name).
object CoinRechargeViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.coin.CoinRechargeViewModel" } }
object CoinStoreViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = "com.lanrezo.ui.pages.coin.CoinStoreViewModel" } }
