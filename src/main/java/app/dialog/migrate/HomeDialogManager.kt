/*
 * Queues home-screen dialogs by type in one observable state. Each show call stores its payload in
 * the shared map, and homeDialogType names the dialog to display. A new entry becomes current only
 * if nothing is showing. Dismissing an entry removes it and promotes the last one left in
 * insertion order. The UI reads getState() and getCurrentParam(), then calls the matching dismiss.
 */
package app.dialog.migrate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.lanrezo.data.models.StrongGuideConfigData
import com.lanrezo.data.models.promotion.CoinGoodsGetGoodsLastSpecialOfferV2Data
import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionData
import com.lanrezo.data.models.promotion.PresentedGetOnce

object HomeDialogManager {
    /**
     * 弹框列表
     * 前一个弹框关闭后，才显示下一个弹框
     */
    private val state = mutableStateOf(HomeDialogState(mutableMapOf()))

    private fun putDialog(type: DialogType, param: Any?, update: Boolean = true) {
        // Putting a type that is already queued replaces its param but keeps its original position
        // in the insertion-ordered map.
        getDialogMap()[type] = HomeDialogModel(type, param)
        if (update) {
            // Keeps whichever dialog is already showing; the new type becomes current only when
            // none is.
            state.value = HomeDialogState(getDialogMap(), state.value.homeDialogType ?: type)
        }
    }

    private fun getDialogMap(): MutableMap<DialogType, HomeDialogModel> {
        return state.value.dialogMap
    }

    /**
     * Returns null when nothing is current or the current type has already been removed from the
     * map; VipSubscription's param is null as well.
     */
    fun getCurrentParam(): Any? {
        var model: HomeDialogModel? = null
        if (state.value.homeDialogType != null && getDialogMap().containsKey(state.value.homeDialogType)) {
            model = getDialogMap()[state.value.homeDialogType]
        }
        return model?.param
    }

    fun getState(): MutableState<HomeDialogState> {
        return state
    }

    fun dismissRewardActivity() {
        dismiss(DialogType.RewardActivity)
    }

    fun dismissMigrateUser() {
        dismiss(DialogType.MigrateUser)
    }

    fun dismissRewardRegister() {
        dismiss(DialogType.RewardRegisterRewardOnce)
    }

    fun dismissNewUserDiscount() {
        dismiss(DialogType.RewardNewUserDiscount)
    }

    fun dismissVipSubscription() {
        dismiss(DialogType.VipSubscription)
    }

    private fun dismiss(type: DialogType) {
        if (getDialogMap().containsKey(type)) {
            getDialogMap().remove(type)
        }

        state.value = HomeDialogState(getDialogMap(), state.value.homeDialogType)
        showNext()
    }

    private fun showNext() {
        if (getDialogMap().isEmpty()) {
            state.value = HomeDialogState(getDialogMap(), null)
        } else {
            // Picks the most recently queued remaining entry, not the oldest. For example, queue
            // A, B, C and dismiss A: C shows next, then B. Dismissing a type that is not current
            // also re-selects this way.
            val currentModel = getDialogMap().values.last()
            state.value = HomeDialogState(getDialogMap(), currentModel.type)
        }
    }

    fun showRewardActivity(activityItem: CoinGoodsGetGoodsLastSpecialOfferV2Data) {
        putDialog(DialogType.RewardActivity, activityItem)
    }

    fun showMigrateUser(strongGuideConfigData: StrongGuideConfigData){
        putDialog(DialogType.MigrateUser, strongGuideConfigData)
    }

    fun showRewardRegister(presentedGetOnce: PresentedGetOnce){
        // Queued without publishing a new state, so it appears only when a later put or dismiss
        // reassigns the state.
        putDialog(DialogType.RewardRegisterRewardOnce, presentedGetOnce, false)
    }

    fun showNewUserDiscount(coinGoodsGetPromotionData: CoinGoodsGetPromotionData){
        putDialog(DialogType.RewardNewUserDiscount, coinGoodsGetPromotionData)
    }

    fun showVipSubscription(){
        putDialog(DialogType.VipSubscription, null)
    }
}
