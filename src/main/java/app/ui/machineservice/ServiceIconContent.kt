/*
 * Shows the service vector icon with 16 dp end padding; a tap, handled without a ripple, calls
 * model.openServiceChat().
 */
package app.ui.machineservice

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import app.support.clickableNoRipple
import com.lanrezo.R
import com.lanrezo.ui.pages.home.me.service.MachineServiceModel

// 服务图标，点击时交给 model 处理
@Composable
internal fun ServiceIconContent(
    model: MachineServiceModel
) {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.ic_mine_item_service),
        contentDescription = "service",
        modifier = Modifier.padding(end = 16.dp).clickableNoRipple {
            // Only this tap reaches the model; the icon itself keeps no state.
            model.openServiceChat()
        }
    )
}
