package app.coin

import app.ui.lazylist.CoinRechargeViewModel2

/**
 * Reloads coins through the shared view model instance.
 */
private val RefreshCoinsAction = { CoinRechargeViewModel2.instance.refreshCoins() }
