/*
 * Builds the "my" tab as a Compose screen: a header with avatar, profile line and coin card,
 * followed by a list of six menu rows that each navigate to another route when tapped. Profile
 * values, coins, VIP status and language come from global managers read during composition, and
 * the VIP price comes from a shared recharge view model's state. Only the avatar picker goes
 * through the passed-in view model, which receives the chosen media. The menu is drawn by one of
 * two branches picked per row by UserStateManager.isReviewPackage(). The branches build identical
 * rows, except that the review branch leaves the customer service entry empty.
 */
package app.tabme

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.route.Navigator
import app.route.Route
import app.support.DateFormatter
import app.support.TextEllipsis
import app.support.ToastHelper
import app.support.clickableNoRipple
import app.data.translate.LanguageManager
import app.ui.lazylist.CoinRechargeViewModel2
import app.user.UserManager
import app.user.UserStateManager
import com.lanrezo.R
import com.lanrezo.data.models.CoinsListResult
import com.lanrezo.ui.pages.home.me.TabMeViewModel
import rankpage.gradientBrush
import ui.theme.Age
import ui.theme.CheckCameraAlbumPermission
import ui.theme.ImageComponents.OkImage
import ui.theme.ThemeColors

/**
 * Hosts the avatar picker dialog and a full-screen LazyColumn whose first item is the whole header
 * and whose remaining items are one per menu entry; the default model comes from viewModel(), so
 * it is scoped to the current ViewModelStoreOwner rather than created fresh on each recomposition.
 */
@Composable
fun TabMePage(
    model: TabMeViewModel = viewModel(),
) {
    // Opens and closes the media picker: the avatar tap sets it to true and
    // CheckCameraAlbumPermission receives the same state object, so it can reset it; it is
    // remembered so a recomposition does not close an open dialog.
    val dialogState = remember { mutableStateOf(false) }
    val state =
        model.state.collectAsState().value
    // Both URI callbacks do the same thing, passing the chosen URI to model.addUserMedia with an
    // empty completion lambda and true, so the page does not care which of the two sources
    // produced it.
    CheckCameraAlbumPermission(dialogState, { uri ->
        model.addUserMedia(uri, {}, true)
    }, { uri ->
        model.addUserMedia(uri, {}, true)
    })
    // The outer Box fills the screen and holds only the list; TopStart alignment has no visible
    // effect while the single child also fills the screen.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The whole header is one lazy item, so it scrolls away with the menu rather than
            // staying pinned, and it is composed and disposed as a unit.
            item {
                Spacer(modifier = Modifier.height(60.dp))

                Text(
                    text = stringResource(R.string.my),
                    style = ThemeColors.titleSmallStyle,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(23.dp))

                // wrapContentSize makes this box as large as its largest child: 79x79 dp for a
                // plain avatar, or 178x108 dp when the VIP border is added, in which case the
                // centered avatar sits inside the wider frame.
                Box(
                    modifier = Modifier
                        .wrapContentSize()
                        .clickableNoRipple {
                            // The busy state is reset before the dialog flag is set, so the model
                            // is cleared of a previous pick before a new one can start.
                            model.resetBusyState()
                            dialogState.value = true
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Center alignment keeps the cropped circular avatar in the middle of the box
                    // whether or not the larger VIP border widens it; the image URL comes from
                    // UserManager, not from the view model state.
                    OkImage(
                        data = UserManager.availableAvatarUrl(),
                        modifier = Modifier
                            .size(79.dp)
                            .clip(CircleShape)
                            .align(Alignment.Center),
                        contentScale = ContentScale.Crop,
                        contentDescription = stringResource(R.string.avatar),
                    )

                    // The border is drawn after the avatar, so it sits on top; it uses the box's
                    // TopStart default, which matches the box origin because the border is the
                    // largest child.
                    if (UserManager.isVip()) {
                        OkImage(
                            data = R.mipmap.ic_vip_avatar_border,
                            modifier = Modifier.size(width = 178.dp, height = 108.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }

                }

                Spacer(modifier = Modifier.height(7.dp))

                // SpaceBetween has no effect here because the single Column child takes all width
                // through weight(1f), so the name block is centered horizontally.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The whole name and country block is the tap target for the edit route, not
                    // just the pencil icon.
                    Column(
                        modifier = Modifier
                            .weight(1f).clickableNoRipple {
                                Navigator.navigateTo(Route.Edit.route)
                            },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The nickname is passed through TextEllipsis.truncate before display,
                            // and the country below uses truncateShort, so the two lines are
                            // shortened by different rules.
                            Text(
                                text = TextEllipsis.truncate(UserManager.nickname()),
                                color = ThemeColors.whiteColor,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.W600,
                                lineHeight = 25.sp,
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            Icon(
                                imageVector = ImageVector.vectorResource(R.drawable.ic_edit),
                                modifier = Modifier.size(17.dp),
                                tint = Color.White,
                                contentDescription = "edit",
                            )
                        }

                        Spacer(modifier = Modifier.height(2.dp))

                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Country text sits beside the age badge in a centered row, with a 7
                            // dp gap between them.
                            Text(
                                text = TextEllipsis.truncateShort(UserManager.country()),
                                color = ThemeColors.whiteColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W400,
                                lineHeight = 20.sp,
                            )

                            Spacer(modifier = Modifier.width(7.dp))

                            // Age receives age and gender straight from UserManager with an empty
                            // Modifier, so its size and look are decided entirely inside that
                            // component.
                            Age(
                                age = UserManager.age(),
                                gender = UserManager.gender(),
                                modifier = Modifier,
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(15.dp))

                // The card background image and the content column share the same fixed 343x112 dp
                // size, so the text lines up with the artwork at any screen width.
                Box(
                    modifier = Modifier
                        .width(width = 343.dp)
                        .height(height = 112.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        painter = painterResource(R.mipmap.ic_mine_card_new),
                        modifier = Modifier
                            .width(width = 343.dp)
                            .height(height = 112.dp),
                        contentDescription = "My coin card.",
                    )
                    // Padding is applied before fillMaxWidth, so the content fills the 343 dp
                    // width minus the 17 dp start inset, leaving 326 dp; the end has no padding,
                    // so the recharge pill's own 13 dp padding forms the right margin. Tapping
                    // anywhere in the column, not only on the pill, opens the coin store.
                    Column(
                        modifier = Modifier
                            .width(width = 343.dp)
                            .height(height = 112.dp)
                            .padding(start = 17.dp, top = 24.dp, bottom = 14.dp)
                            .fillMaxWidth()
                            .clickableNoRipple {
                                Navigator.navigateTo(Route.CoinStore.route)
                            },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = stringResource(R.string.my_coin),
                            color = ThemeColors.whiteColor,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.W600,
                            lineHeight = 25.sp,
                            modifier = Modifier.padding(start = 3.dp),
                        )

                        Spacer(modifier = Modifier.height(7.dp))

                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.mipmap.ic_mine_coin),
                                modifier = Modifier
                                    .width(width = 44.dp)
                                    .height(height = 42.dp),
                                contentDescription = "Big coin.",
                            )
                            Spacer(modifier = Modifier.width(10.dp))

                            // Coins are read from UserManager's state value during composition; if
                            // userInfo or availableCoins is null the card shows 0, for example an
                            // account whose userInfo has not loaded yet displays "0".
                            val coins: Int =
                                (UserManager.state.value).userInfo?.availableCoins ?: 0

                            Text(
                                text = coins.toString(),
                                color = ThemeColors.whiteColor,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.W600,
                                lineHeight = 30.sp,
                                modifier = Modifier.weight(weight = 1f),
                            )

                            // One shape instance is shared by the background and the shadow, so
                            // both round to the same 17 dp corners.
                            val shape = RoundedCornerShape(17.dp)
                            // Modifier order matters here: the outer 13 dp horizontal padding
                            // keeps the white pill off the coin count and the card edge, the
                            // background and shadow then cover only the pill, wrapContentWidth
                            // plus height(33.dp) size it to the label, and the inner 16 dp padding
                            // sets the label's side margins inside the white area.
                            Box(
                                modifier = Modifier
                                    .padding(horizontal = 13.dp, vertical = 0.dp)
                                    .background(ThemeColors.whiteColor, shape = shape)
                                    .shadow(
                                        elevation = 10.dp,
                                        shape = shape,
                                        clip = true,
                                        spotColor = ThemeColors.whiteColor.copy(alpha = 0.17f),
                                    )
                                    .wrapContentWidth()
                                    .height(33.dp)
                                    .padding(horizontal = 16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // The label color comes from a gradient brush in the TextStyle
                                // rather than from a color parameter, so the header gradient
                                // colors are painted across the text glyphs.
                                Text(
                                    text = stringResource(R.string.recharge),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W600,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 22.sp,
                                    style = TextStyle(
                                        brush = gradientBrush(ThemeColors.headerGradientColors)
                                    ),
                                )
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(10.dp))
            }
            // The menu definition is rebuilt each time the LazyColumn content lambda runs; order
            // here is the on-screen order, and each entry pairs a string resource, an icon
            // resource and the MenuItemType that drives both the click routing and the extra
            // trailing text.
            val uiItems = listOf(
                MenuItem(
                    R.string.vip,
                    R.mipmap.ic_subscribe,
                    MenuItemType.Vip,
                ),
                MenuItem(
                    R.string.custom_service,
                    R.drawable.ic_mine_item_service,
                    MenuItemType.CustomService,
                ),
                MenuItem(
                    R.string.blocked_list,
                    R.drawable.ic_mine_item_black,
                    MenuItemType.BlockedList,
                ),
                MenuItem(R.string.about, R.drawable.ic_mine_item_about, MenuItemType.About),
                MenuItem(
                    R.string.language,
                    R.drawable.ic_mine_item_language,
                    MenuItemType.Language
                ),
                MenuItem(R.string.setting, R.drawable.ic_mine_item_set, MenuItemType.Setting)
            )
            // Items are keyed only by index, so reordering uiItems changes which composition state
            // belongs to which row.
            items(uiItems.size) { index ->
                val uiItem = uiItems[index]
                // Review builds hide the customer service entry
                if (UserStateManager.isReviewPackage()) {
                    // In the review branch the row for each type is built the same way as in the
                    // normal branch below, except the CustomService case.
                    when (uiItem.type) {
                        // An empty Box with no size modifier measures to zero, so the entry takes
                        // no visible height while the list still has six items.
                        MenuItemType.CustomService -> Box(modifier = Modifier)
                        else -> {
                            // Each row is a 16 dp spacer, a weighted content box and another 16 dp
                            // spacer, so the divider drawn in the content box stops 16 dp short of
                            // both screen edges.
                            Row(
                                modifier = Modifier.clickableNoRipple {
                                    // Routing is decided by type alone: each of the six types maps
                                    // to one Route, with CustomService going to MachineService;
                                    // the else branch shows a toast built from the title's
                                    // resource id.
                                    when (uiItem.type) {
                                        MenuItemType.About ->
                                            Navigator.navigateTo(Route.About.route)

                                        MenuItemType.Vip ->
                                            Navigator.navigateTo(Route.Vip.route)

                                        MenuItemType.Setting ->
                                            Navigator.navigateTo(Route.Setting.route)

                                        MenuItemType.Language ->
                                            Navigator.navigateTo(Route.LanguageSet.route)

                                        MenuItemType.BlockedList ->
                                            Navigator.navigateTo(Route.BlackList.route)

                                        MenuItemType.CustomService ->
                                            Navigator.navigateTo(Route.MachineService.route)

                                        else -> {
                                            ToastHelper.showToast("Click item.${uiItem.title}")
                                        }
                                    }

                                },
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Spacer(modifier = Modifier.width(16.dp))
                                // weight(1f) gives the content box all width left between the two
                                // spacers, and drawBehind is placed before the vertical padding,
                                // so the size it sees includes the 15 dp above and below the
                                // content.
                                Box(
                                    Modifier
                                        .drawBehind {
                                            // The stroke width is one dp converted to pixels, so
                                            // the divider keeps the same physical thickness on any
                                            // screen density.
                                            val sd = 1.dp.toPx()
                                            // Centering a stroke of width sd on size.height minus
                                            // sd/2 keeps the whole line inside the box: at density
                                            // 3, sd is 3 px, the line sits 1.5 px above the bottom
                                            // and covers the last 3 px rows exactly, instead of
                                            // half spilling below.
                                            drawLine(
                                                color = ThemeColors.whiteColor.copy(alpha = 0.05f),
                                                start = Offset(0f, size.height - sd / 2),
                                                end = Offset(size.width, size.height - sd / 2),
                                                strokeWidth = sd
                                            )
                                        }
                                        .padding(vertical = 15.dp)
                                        .weight(1f),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // Inside the row the title takes weight(1f), which pushes any
                                    // trailing text and the arrow to the right end.
                                    Row(
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        Image(
                                            painter = painterResource(id = uiItem.icon),
                                            contentDescription = "${stringResource(uiItem.title)} item.",
                                        )
                                        Spacer(modifier = Modifier.width(10.dp))

                                        // The title is the only weighted child, so a long title
                                        // shrinks to the leftover space rather than pushing the
                                        // arrow off screen.
                                        Text(
                                            text = stringResource(id = uiItem.title),
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.W600,
                                            lineHeight = 22.sp,
                                            modifier = Modifier.weight(1f),
                                        )

                                        // Only the language row shows a trailing value, which is
                                        // the current language name from LanguageManager, read on
                                        // each composition of this row.
                                        if (uiItem.type == MenuItemType.Language)
                                            Text(
                                                text = LanguageManager.currentLanguageName(),
                                                fontSize = 14.sp,
                                                fontWeight = FontWeight.W400,
                                                lineHeight = 20.sp,
                                                color = ThemeColors.whiteColor,
                                            )

                                        // Only the VIP row shows a trailing description, and it
                                        // switches between an expiry date and a price depending on
                                        // the user's VIP status.
                                        if (uiItem.type == MenuItemType.Vip) {
                                            // For a VIP user the expiry millis are formatted as
                                            // yyyy-MM-dd and placed into the valid_until string as
                                            // its format argument.
                                            val vipDesc: String = if (UserManager.isVip()) {
                                                stringResource(
                                                    id = R.string.valid_until, DateFormatter.format(
                                                        UserManager.vipExpiryMillis(), format = "yyyy-MM-dd"
                                                    )
                                                )
                                            } else {
                                                // Falls back to the first entry of the subscription
                                                // list, read from a shared view model state at
                                                // composition time. If coins is null or empty,
                                                // coinDataState is null and the price falls through
                                                // to the default.
                                                val coinDataState: CoinsListResult? =
                                                    CoinRechargeViewModel2.state
                                                        .value.subscriptionCoins?.firstOrNull()
                                                // Price selection order: showPrice if present, else
                                                // "$" followed by price, else the literal 9.99; for
                                                // example a null showPrice with price 4.99 gives
                                                // "$4.99", and no subscription entry gives "$9.99".
                                                val price: String =
                                                    coinDataState?.showPrice ?: ("$" + (coinDataState?.price
                                                            ?: 9.99))
                                                // The chosen price string is passed as the format
                                                // argument of vip_price_show, so the surrounding
                                                // wording comes from resources and can differ per
                                                // locale.
                                                stringResource(
                                                    id = R.string.vip_price_show, price
                                                )
                                            }
                                            // Both VIP descriptions share labelStyle, so a status
                                            // change alters only the text, not its look.
                                            Text(text = vipDesc, style = ThemeColors.labelStyle)
                                        }

                                        Spacer(modifier = Modifier.width(5.dp))

                                        Image(
                                            painter = painterResource(R.drawable.ic_arrow_right),
                                            contentDescription = "Go to ${stringResource(uiItem.title)} item Page.",
                                            modifier = Modifier
                                                .width(width = 9.dp)
                                                .height(height = 16.dp),
                                        )
                                    }
                                }
                                Spacer(modifier = Modifier.width(16.dp))
                            }
                        }
                    }
                } else Row(
                    modifier = Modifier.clickableNoRipple {
                        // Same routing as the review branch, but here the CustomService row is
                        // visible, so tapping it does reach the MachineService route.
                        when (uiItem.type) {
                            MenuItemType.About ->
                                Navigator.navigateTo(Route.About.route)

                            MenuItemType.Vip ->
                                Navigator.navigateTo(Route.Vip.route)

                            MenuItemType.Setting ->
                                Navigator.navigateTo(Route.Setting.route)

                            MenuItemType.Language ->
                                Navigator.navigateTo(Route.LanguageSet.route)

                            MenuItemType.BlockedList ->
                                Navigator.navigateTo(Route.BlackList.route)

                            MenuItemType.CustomService ->
                                Navigator.navigateTo(Route.MachineService.route)

                            else -> {
                                ToastHelper.showToast("Click item.${uiItem.title}")
                            }
                        }

                    },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Spacer(modifier = Modifier.width(16.dp))
                    // Same layout as the review branch: the divider is drawn at the bottom of the
                    // padded, weighted box, between the 16 dp side spacers.
                    Box(
                        Modifier
                            .drawBehind {
                                // One dp in pixels at the current density, used as both the stroke
                                // width and, halved, the offset from the bottom edge.
                                val sd = 1.dp.toPx()
                                drawLine(
                                    color = ThemeColors.whiteColor.copy(alpha = 0.05f),
                                    start = Offset(0f, size.height - sd / 2),
                                    end = Offset(size.width, size.height - sd / 2),
                                    strokeWidth = sd
                                )
                            }
                            .padding(vertical = 15.dp)
                            .weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            Image(
                                painter = painterResource(id = uiItem.icon),
                                contentDescription = "${stringResource(uiItem.title)} item.",
                            )
                            Spacer(modifier = Modifier.width(10.dp))

                            // The weighted title fills the middle of the row, leaving the optional
                            // trailing value and the arrow at the right end.
                            Text(
                                text = stringResource(id = uiItem.title),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.W600,
                                lineHeight = 22.sp,
                                modifier = Modifier.weight(1f),
                            )

                            if (uiItem.type == MenuItemType.Language)
                                Text(
                                    text = LanguageManager.currentLanguageName(),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W400,
                                    lineHeight = 20.sp,
                                    color = ThemeColors.whiteColor,
                                )

                            // Non-VIP users see the price of the first subscription entry, read
                            // from CoinRechargeViewModel2's state value at composition time; VIP
                            // users see the expiry date.
                            if (uiItem.type == MenuItemType.Vip) {
                                val vipDesc: String = if (UserManager.isVip()) {
                                    stringResource(
                                        id = R.string.valid_until, DateFormatter.format(
                                            UserManager.vipExpiryMillis(),
                                            format = "yyyy-MM-dd"
                                        )
                                    )
                                } else {
                                    // Same lookup as the review branch: the first subscription entry, or
                                    // null when the list is absent or empty.
                                    val coinDataState: CoinsListResult? =
                                        CoinRechargeViewModel2.state.value.subscriptionCoins?.firstOrNull()
                                    // Falls back from showPrice to "$" plus price to "$9.99", so a
                                    // missing list, an empty list or an entry with neither field
                                    // still yields a price string.
                                    val price: String =
                                        coinDataState?.showPrice
                                            ?: ("$" + (coinDataState?.price ?: 9.99))
                                    stringResource(
                                        id = R.string.vip_price_show, price
                                    )
                                }
                                Text(text = vipDesc, style = ThemeColors.labelStyle)
                            }
                            Spacer(modifier = Modifier.width(5.dp))

                            // The arrow has a fixed 9x16 dp size, and its content description is
                            // built from the row title, so each arrow gets a distinct spoken
                            // label.
                            Image(
                                painter = painterResource(R.drawable.ic_arrow_right),
                                contentDescription = "Go to ${stringResource(uiItem.title)} item Page.",
                                modifier = Modifier
                                    .width(width = 9.dp)
                                    .height(height = 16.dp),
                            )
                        }
                    }
                    // The closing spacer mirrors the leading one, giving the 16 dp side margins
                    // that bound both the content and its divider.
                    Spacer(modifier = Modifier.width(16.dp))
                }
            }
        }
    }
}
