/*
 * Holds the selected payment channel as a state flow, shared by subclasses such as the coin
 * recharge models.
 */
package com.lanrezo.ui.pages.dialog

import app.ui.lazylist.PaymentChannelState
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import javax.inject.Inject
import viewmodel.EventViewModel

@HiltViewModel
open class PaymentChannelViewModel  @Inject constructor(
) : EventViewModel(

) {
    val channelState = MutableStateFlow(
        PaymentChannelState()
    )

    /**
     * The positional copy replaces only the first constructor field of PaymentChannelState and
     * keeps the rest.
     */
    fun setChannelIndex(newIndex: Int) {
        channelState.update {
            it.copy(newIndex)
        }
    }

}
