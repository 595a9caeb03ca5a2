/*
 * Fetches the gift list once, when the view model is created, and publishes it through giftState.
 */
package app.ui.lazylist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import apierror.ApiErrorUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class GiftListViewModel @Inject constructor() : ViewModel() {

    val giftState = MutableStateFlow(GiftListState())

    private fun loadGifts() {
        viewModelScope.launch {
            try {
                // A null response is raised as an exception so it takes the same error path as
                // failed requests.
                var list = ApiService.apiService.listV2Gift() ?: throw Exception("No data found")
                giftState.update {
                    // copy keeps currentIndex and replaces only the list.
                    it.copy(giftList = list)
                }
            } catch (e: Exception) {
                // On failure the state is left as is, so the list stays empty.
                ApiErrorUtil.showError(e)
            }
        }
    }

    init {
        loadGifts()
    }

}
