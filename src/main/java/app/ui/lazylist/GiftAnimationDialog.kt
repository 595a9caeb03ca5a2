/*
 * Draws a gift banner: a translucent pill-shaped strip holding a circular avatar and an "X1" count
 * label, with a tall image laid over its left part. Both layers sit in one outer Box, so the image
 * row is painted over the strip.
 */
package app.ui.lazylist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanrezo.R
import ui.theme.ImageComponents
import ui.theme.ThemeColors

@Composable
fun GiftAnimationDialog(visible: MutableState<Boolean>) {

    // Children stack in declaration order and are pinned to the top-left, so the later Row
    // overlaps the strip.
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        // A 44dp corner radius on a 44dp-tall strip turns both ends into full semicircles.
        Box(
            modifier = Modifier
                .background(
                    color = ThemeColors.iconColor.copy(alpha = 0.44f),
                    shape = RoundedCornerShape(44.dp)
                )
                .height(44.dp)
                .padding(horizontal = 10.dp), contentAlignment = Alignment.Center
        ) {
            Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The 36dp avatar fits inside the 44dp strip height.
                ImageComponents.CircleImage("https://img2.baidu.com/it/u=319073000,366073073&fm=26&fmt=auto&gp=0.jpg",
                    36.dp
                    )
                Spacer(Modifier.height(12.dp))
                Spacer(Modifier.height(43.dp))
                Spacer(Modifier.height(7.dp))
                Text("X1", color = ThemeColors.whiteColor, fontSize = 14.sp)
                // Trailing space keeps the label clear of the rounded right end, beyond the 10dp
                // padding.
                Spacer(Modifier.width(18.dp))
            }
        }

        Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The image starts 36dp from the left; with the strip's 10dp padding the avatar spans
            // 10–46dp, so the image covers its right 10dp.
            Spacer(Modifier.width(36.dp))
            Spacer(Modifier.height(12.dp))
            // At 65dp tall the image extends 21dp below the 44dp strip, since both are
            // top-aligned.
            Image(painterResource(R.mipmap.ic_guger), contentDescription = null, modifier = Modifier.width(43.dp).height(65.dp))
        }

    }
}
