package com.lanrezo.ui.pages.home.me.vip

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** View model of the VIP page (CyteTroPage); the page reads its prices from CoinRechargeViewModel2. */
@HiltViewModel
class CyteTroViewModel @Inject constructor() : ViewModel()
