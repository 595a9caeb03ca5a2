/*
 * Holds the user's strategy data and loading flag; its fields are var, so holders can change them
 * in place.
 */
package app.user

import com.lanrezo.data.models.GetStrategyResult
import com.lanrezo.data.models.StrongGuideConfigData
import com.lanrezo.data.models.UserInfo

data class StrategyState(
    var customerServiceInfo: UserInfo? = null,
    var isLoadingStrategyData: Boolean = false,
    var strongGuideConfigData: StrongGuideConfigData? = null,
    var strategyData: GetStrategyResult? = null,
)
