/*
 * Coin store screen model that reuses all recharge behaviour and loads the coin list on creation,
 * passing true where refreshCoins passes showLoading = false.
 */
package com.lanrezo.ui.pages.coin

import androidx.lifecycle.viewModelScope
import app.ui.lazylist.CoinRechargeViewModel2
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class CoinStoreViewModel @Inject constructor() : CoinRechargeViewModel() {
    init {
        viewModelScope.launch {
            CoinRechargeViewModel2.loadCoinsList(true)
        }
    }
}
