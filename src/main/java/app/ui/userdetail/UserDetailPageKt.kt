/*
 * Renders a user's detail screen in Jetpack Compose. UserDetailPage collects
 * UserDetailViewModel.uiState and builds a scrolling LazyColumn of a photo pager header, base
 * info, about text, tags, impressions, gifts and videos, with a fixed bottom row of follow and
 * video-chat buttons and a top app bar drawn over the list. The view model's scrollAlpha fades the
 * top bar and drives the system-bar icon colour, and gift, block and call dialogs open through
 * remembered MutableState flags that this page owns. A video-chat tap reaches
 * CallStateHolder.startCall2 either directly, when UserStateManager.isReviewPackage() is true, or
 * through the checkAgroPermission wrapper. Several sections hide themselves whenever
 * isReviewPackage() returns true.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package app.ui.userdetail

import ui.theme.ThemeColors

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState

import ui.theme.ImageComponents

import app.route.Navigator

import app.user.UserStateManager
import app.user.CallStateHolder

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.calvelin.CalveLinManager
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.lanrezo.R
import com.lanrezo.data.arguments.CallArguments
import com.lanrezo.data.arguments.CallTypeEnum
import com.lanrezo.data.arguments.ChannelBroadcaster
import com.lanrezo.data.models.BaseSecondUserInfo
import com.lanrezo.data.models.BroadcasterExtraInfo
import com.lanrezo.data.models.GiftCountData
import com.lanrezo.data.models.GiftNum
import com.lanrezo.data.models.UserInfo
import com.lanrezo.data.models.UserMedia
import com.lanrezo.ui.pages.chat.sendGift
import com.lanrezo.ui.pages.userdetail.UserDetailViewModel
import com.lanrezo.ui.pages.black.BlackViewModel
import ui.theme.BottomDialog
import ui.theme.Age
import ui.theme.LottieView
import ui.theme.EmptyOfHourglass
import ui.theme.Loading
import ui.theme.checkAgroPermission
import config.LayoutConfig
import config.AppConfig
import app.ui.lazylist.TriggerCallDialog
import app.ui.lazylist.GiftBoxDialog
import androidx.compose.ui.graphics.Brush
import app.route.Route
import apierror.NetworkMonitor
import app.support.DateFormatter
import app.support.TextEllipsis
import app.support.ToastHelper
import app.support.clickableNoRipple
import app.support.AppLogger

/**
 * Shows the user's about text in a translucent rounded box, or emits nothing at all, so the
 * surrounding Column gets no empty gap.
 */
@Composable
internal fun About(userInfo: UserInfo?) {
    // A null userInfo, a null about, or an empty about string all skip the box entirely.
    userInfo?.about?.let { about ->
        if (about.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .background(
                        ThemeColors.whiteColor.copy(alpha = 0.07f),
                        RoundedCornerShape(11.dp)
                    )
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 15.dp)
            ) {
                Text(
                    about,
                    color = ThemeColors.whiteColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                    lineHeight = 17.sp
                )
            }
        }
    }
}

/**
 * Lays the tags out as pill chips in a FlowRow that wraps onto new lines. The outer Box's 10.dp
 * end and bottom padding gives the gaps between chips and between rows.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ApplicableTags(extraInfo: BroadcasterExtraInfo?) {
    // The null check on applicableTags lets the second half read extraInfo without a safe call. An
    // empty list is treated like null, so nothing is drawn.
    if (extraInfo?.applicableTags != null && extraInfo.applicableTags.isNotEmpty()) {
        FlowRow(
            horizontalArrangement = Arrangement.Start,
            verticalArrangement = Arrangement.Top
        ) {
            for (view in extraInfo.applicableTags) {
                Box(
                    modifier = Modifier.padding(
                        bottom = 10.dp,
                        end = 10.dp
                    )
                ) {
                    // RoundedCornerShape(50) is a percentage, so each end is fully rounded into a
                    // pill whatever the chip's height.
                    Box(
                        modifier = Modifier
                            .background(
                                ThemeColors.callColor,
                                RoundedCornerShape(50)
                            )
                            .padding(8.dp, 2.dp)
                    ) {
                        Text(
                            view,
                            color = ThemeColors.whiteColor,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.W600,
                            lineHeight = 14.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws the avatar beside a two-line block of nickname, then country and age. The Column's height
 * is fixed to the 67.dp avatar size, so Arrangement.Center centres the text against the avatar
 * rather than against its own content.
 */
@Composable
fun BaseInfoOfUserDet(userInfo: UserInfo) {
    Row(modifier = Modifier.padding(top = 10.dp, bottom = 10.dp)) {
        val avatarSize = 67.dp
        Spacer(modifier = Modifier.width(16.dp))
        // A null avatarUrl is passed on as an empty string, so CircleImage always receives a
        // non-null value.
        ImageComponents.CircleImage(userInfo.avatarUrl ?: "", size = avatarSize, borderWidth = 0.dp)
        Spacer(modifier = Modifier.width(21.dp))
        Column(
            modifier = Modifier.height(avatarSize),
            verticalArrangement = Arrangement.Center
        ) {
            // The nickname is shortened by TextEllipsis.truncate, and maxLines = 1 keeps it from
            // wrapping under the avatar.
            Text(
                TextEllipsis.truncate(userInfo.nickname),
                color = ThemeColors.whiteColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.W600,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(2.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The country text and its trailing 10.dp spacer appear only together. With no
                // country, Age sits at the start of the row with no leading gap.
                if (!userInfo.country.isNullOrEmpty()) {
                    Text(
                        TextEllipsis.truncateShort(userInfo.country ?: ""),
                        color = ThemeColors.whiteColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                }
                // Age is drawn whatever the country, using both age and gender from userInfo.
                Age(userInfo.age, userInfo.gender, Modifier)
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
    }
}

/**
 * Section heading shared by Gift, Impression and VideoList. The 5.dp start indent and 10.dp bottom
 * gap separate it from the grid below.
 */
@Composable
fun BigTitleOfDet(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 5.dp, bottom = 10.dp),
        color = ThemeColors.whiteColor,
        fontSize = 18.sp,
        fontWeight = FontWeight.W600,
        lineHeight = 25.sp
    )
}

/**
 * Inner content of the video-chat button. It shows an icon and, when LayoutConfig.showCallLabel()
 * is true, a label with an optional per-minute price. The height comes from the caller, and the
 * 211.dp width matches the Box that VideoChatButton wraps around it.
 */
@Composable
fun CallButton(height: Dp, isDisabled: Boolean, userInfo: UserInfo?) {
    Row(
        modifier = Modifier.height(height).width(211.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isDisabled) {
            // Only the disabled state draws a static drawable. Inside this branch isDisabled is
            // true, so the grey video icon is the one loaded.
            Image(
                painter = painterResource(
                    if (isDisabled) R.drawable.ic_det_video_grey else R.drawable.ic_det_video_white
                ),
                contentDescription = "video white",
                modifier = Modifier.width(29.dp).height(19.dp)
            )
        } else {
            // The enabled state plays the Lottie animation from assets instead of a static image.
            LottieView("lottie/ic_chat_video_chat.json", Modifier.width(29.dp))
        }
        // Without the label, the row holds just the centred icon.
        if (LayoutConfig.showCallLabel()) {
            Spacer(modifier = Modifier.size(9.dp))
            Column(
                modifier = Modifier.wrapContentWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The label switches to onlineColor when disabled, matching the border
                // VideoChatButton draws in that state.
                Text(
                    stringResource(R.string.video_chat),
                    color = if (isDisabled) ThemeColors.onlineColor else ThemeColors.whiteColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600,
                    lineHeight = 22.sp
                )
                // The price row needs isReviewPackage() to be false and unitPrice to be neither
                // null nor 0. For example, a unitPrice of 60 shows the coin and price_per_min
                // formatted with 60, while 0 or null hides the row. The null check also lets the
                // call below read userInfo.unitPrice without a safe call.
                if (!UserStateManager.isReviewPackage() && userInfo?.unitPrice != null && userInfo.unitPrice != 0) {
                    Row(
                        modifier = Modifier.wrapContentWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.mipmap.ic_det_mini_coin),
                            contentDescription = "coin"
                        )
                        Spacer(modifier = Modifier.width(3.dp))
                        Text(
                            stringResource(R.string.price_per_min, userInfo.unitPrice),
                            style = ThemeColors.bodySmallStyle.copy(fontSize = 10.sp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Follow toggle whose look depends only on userInfo.isFriend. A tap just calls
 * viewModel.onFollowClick(), so the new look appears only once uiState delivers an updated
 * isFriend. Without the call label the button spans 375.dp minus 2 × 16.dp = 343.dp. Otherwise it
 * is 112.dp, leaving room for the 21.dp spacer and the 211.dp video-chat button.
 */
@Composable
private fun FollowButton(userInfo: UserInfo?, viewModel: UserDetailViewModel) {
    val buttonHeight = 48.dp
    val shape = RoundedCornerShape(24.dp)
    val buttonWidth = if (!LayoutConfig.showCallLabel()) 375.dp - 16.dp * 2 else 112.dp
    // A null userInfo or a null isFriend counts as not following.
    val isChecked = userInfo?.isFriend ?: false
    // Not following draws a 1.dp iconColor border over gradientColors. Following drops the border
    // to 0.dp and switches to headerGradientColors.
    Box(
        modifier = Modifier
            .border((if (isChecked) 0 else 1).dp, ThemeColors.iconColor, shape)
            .background(
                Brush.verticalGradient(if (isChecked) ThemeColors.headerGradientColors else ThemeColors.gradientColors),
                shape
            )
            .height(buttonHeight)
            .width(buttonWidth)
            .clickableNoRipple {
                viewModel.onFollowClick()
            },
    ) {
        Row(
            modifier = Modifier.fillMaxHeight().width(buttonWidth),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Following shows the white icon and "unfollow" text. Otherwise it shows the purple
            // icon with iconColor "follow" text.
            Image(
                painter = painterResource(
                    if (isChecked)
                        R.drawable.ic_det_follow_white else R.drawable.ic_det_follow_purple
                ),
                contentDescription = "Follow button"
            )
            Spacer(modifier = Modifier.width(5.dp))
            Text(
                stringResource(if (isChecked) R.string.unfollow else R.string.follow),
                color = if (isChecked) ThemeColors.whiteColor else ThemeColors.iconColor
            )
        }
    }
}

/**
 * Merges the activity, normal and special-effects gift counts, in that order, into one list and
 * shows them as a grid under a "Gift" title. Null data, or all three lists null or empty, draws
 * nothing, not even the title.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun Gift(data: GiftCountData?) {
    // The merged list is rebuilt on every recomposition from the current data, so nothing carries
    // over between calls.
    val normalGift = mutableListOf<GiftNum>()
    if (!data?.activityGiftNum.isNullOrEmpty()) {
        // The isNullOrEmpty check just above guarantees that data and this list are non-null here,
        // which is why the double-bang is used.
        normalGift.addAll(data!!.activityGiftNum!!)
    }
    if (!data?.normalGiftNum.isNullOrEmpty()) {
        normalGift.addAll(data!!.normalGiftNum!!)
    }
    if (!data?.specialEffectsGiftNum.isNullOrEmpty()) {
        normalGift.addAll(data!!.specialEffectsGiftNum!!)
    }
    if (normalGift.isNotEmpty()) {
        BigTitleOfDet("Gift")
        FlowRow(
            horizontalArrangement = Arrangement.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // The grid relies on exactly four cells per row: 4 × 78.14.dp + 3 × 10.dp = 342.56.dp.
            // Index 3 gives (3 + 1) % 4 == 0, so it has no end padding, while index 4 gives 5 % 4
            // == 1 and starts the next row padded.
            normalGift.forEachIndexed { index, it ->
                // Four gifts per row, the last one in a row has no end padding
                val hasEndPadding = (index + 1) % 4 != 0
                val itemSize = 78.14.dp
                val shape = RoundedCornerShape(8.dp)
                Box(
                    modifier = Modifier
                        .padding(end = if (hasEndPadding) 10.dp else 0.dp, bottom = 11.dp)
                ) {
                    // The background Box and the Column share the same size inside the outer Box.
                    // The background is drawn first and the Column's image and count sit on top of
                    // it.
                    Box(
                        modifier = Modifier
                            .size(itemSize)
                            .background(ThemeColors.whiteColor.copy(alpha = 0.07f), shape)
                    )
                    Column(
                        modifier = Modifier.size(itemSize),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Spacer(modifier = Modifier.size(9.dp))
                        // The gift image is 42.dp and centred horizontally in the 78.14.dp cell,
                        // 9.dp below its top.
                        ImageComponents.OkImage(
                            it.url,
                            Modifier.size(42.dp).wrapContentHeight().align(Alignment.CenterHorizontally),
                            ContentScale.Fit,
                            contentDescription = "Cover of video.",
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        // The count is prefixed with "x", so num 5 reads "x5". sizeIn and maxLines
                        // = 1 keep it inside the cell.
                        Text(
                            "x${it.num}",
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .sizeIn(maxWidth = itemSize),
                            color = ThemeColors.whiteColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W400,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

/**
 * Header pager of the user's media. A tap opens the image preview at the visible page, a
 * "current/total" counter appears for more than two items, and an online-status badge is shown.
 * currentIndex mirrors pagerState.currentPage through the LaunchedEffect, seeded from pageIndex.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun Header(
    list: List<UserMedia>?,
    pagerState: PagerState,
    pageIndex: Int,
    uiState: UserDetailState
) {
    // remember uses pageIndex only on the first composition, so later values of pageIndex do not
    // reset the counter.
    var currentIndex by remember { mutableIntStateOf(pageIndex) }
    val headerHeight = 298.dp
    // The click covers the whole header. It passes every mediaUrl plus pagerState.currentPage, so
    // the preview opens on the image currently shown. It does nothing when the list is null or
    // empty.
    Box(
        modifier = Modifier.clickableNoRipple {
            // Preview images on click
            if (!list.isNullOrEmpty()) {
                Navigator.navigateTo(
                    Route.ImagePreview.routeFromImages(
                        list!!.map { it.mediaUrl },
                        pagerState.currentPage
                    )
                )
            }
        },
    ) {
        if (!list.isNullOrEmpty()) {
            // The pager's page count comes from rememberPagerState in UserDetailPage, which uses
            // this same list's size, so page always indexes a valid item.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth()) { page ->
                ImageComponents.OkImage(
                    list!![page].middleThumbUrl,
                    Modifier.width(375.dp).height(headerHeight).wrapContentHeight(),
                    ContentScale.Crop,
                    contentDescription = "user_background_url"
                )
            }
        } else {
            // With no media, a placeholder of the same 298.dp height keeps the page layout
            // unchanged.
            Box(
                modifier = Modifier.height(headerHeight).fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                EmptyOfHourglass()
            }
        }

        // Keep the page counter in sync with the pager
        LaunchedEffect(pagerState.currentPage) {
            // The effect restarts whenever currentPage changes, so the assignment runs once per
            // page change rather than on every recomposition.
            currentIndex = pagerState.currentPage
        }

        // The counter appears only when there are more than two items. With three photos it starts
        // at "1/3", while with one or two there is no counter.
        if (list != null && list.size > 2) {
            Box(modifier = Modifier.padding(bottom = 16.dp).align(Alignment.BottomCenter)) {
                Box(
                    modifier = Modifier
                        .background(
                            ThemeColors.badgeColor.copy(alpha = 0.29f),
                            RoundedCornerShape(10.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 2.dp)
                ) {
                    // currentIndex is zero-based, hence the + 1 for display.
                    Text(
                        "${currentIndex + 1}/${list.size}",
                        color = ThemeColors.whiteColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W400,
                        lineHeight = 17.sp,
                    )
                }
            }
        }

        // The badge needs a non-null onlineStatus and isReviewPackage() to be false. The null
        // check is what lets the lines below read uiState.userInfo.onlineStatus directly.
        if (uiState.userInfo?.onlineStatus != null && !UserStateManager.isReviewPackage()) {
            Box(modifier = Modifier.padding(end = 16.dp, bottom = 16.dp).align(Alignment.BottomEnd)) {
                Box(
                    modifier = Modifier
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color(0xFF78BAEF).copy(alpha = 0.5f),
                                    Color(0xFFAE91F7).copy(alpha = 0.5f)
                                )
                            ),
                            RoundedCornerShape(13.dp)
                        )
                        .border(
                            width = 1.dp, color = ThemeColors.whiteColor, shape = RoundedCornerShape(13.dp)
                        )
                        .padding(horizontal = 7.dp, vertical = 2.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        val dotSize = 9.dp
                        // The dot is coloured by ThemeColors.statusColor for the status text. A
                        // corner radius of half of the 9.dp size turns the square into a circle
                        // with a 1.dp white ring.
                        Box(
                            modifier = Modifier
                                .background(
                                    ThemeColors.statusColor(uiState.userInfo.onlineStatus),
                                    RoundedCornerShape(dotSize / 2)
                                )
                                .size(dotSize)
                                .border(
                                    width = 1.dp, color = ThemeColors.whiteColor,
                                    shape = RoundedCornerShape(dotSize / 2)
                                )
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            uiState.userInfo.onlineStatus,
                            color = ThemeColors.whiteColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W600,
                            lineHeight = 17.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the broadcaster's labels as chips under an "Impression" title. Nothing is drawn when
 * isReviewPackage() is true or the labels are null or empty.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun Impression(extraInfo: BroadcasterExtraInfo?) {
    if (!UserStateManager.isReviewPackage()) {
        val labels = extraInfo?.labelsList
        if (!labels.isNullOrEmpty()) {
            BigTitleOfDet("Impression")
            FlowRow(
                horizontalArrangement = Arrangement.Start,
                verticalArrangement = Arrangement.Top
            ) {
                for (label in labels) {
                    Box(modifier = Modifier.padding(end = 5.dp, bottom = 10.dp)) {
                        Box(
                            modifier = Modifier
                                .background(
                                    ThemeColors.whiteColor.copy(alpha = 0.15f),
                                    RoundedCornerShape(11.dp)
                                )
                                .padding(6.dp, 2.dp)
                        ) {
                            Text(
                                label,
                                color = ThemeColors.whiteColor,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W400,
                                lineHeight = 17.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Round 30.dp translucent button used in the top app bar. The caller's modifier is applied to the
 * icon Image, not the circle, so a click handler passed in reacts only over the icon, which is
 * iconSize wide (24.dp by default).
 */
@Composable
fun TopCircleButtonOfDet(
    iconRes: Int,
    contentDescription: String,
    iconSize: Int = 24,
    modifier: Modifier
) {
    Box(
        modifier = Modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(ThemeColors.badgeColor.copy(alpha = 0.5f)),
    ) {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            modifier = modifier.width(iconSize.dp).align(Alignment.Center)
        )
    }
}

/**
 * Makes the status and navigation bars transparent. SideEffect runs after every successful
 * recomposition, so the colours are applied again each time. This happens only when the user is
 * not online, uiState is loaded and NetworkMonitor reports a connection.
 */
@Composable
fun TransparentSystemBarsOfUserDet(alpha: Float, list: List<UserMedia>?, viewModel: UserDetailViewModel) {
    val systemUiController = rememberSystemUiController()
    SideEffect {
        if (!viewModel.isUserOnline() && viewModel.uiState.value.isLoaded && NetworkMonitor.isConnected()) {
            // A null list counts as empty here.
            val isListEmpty = (list?.size ?: 0) == 0
            // Dark icons are used only when alpha is exactly 0 and there is no media. For example,
            // with alpha 0 and a null list the icons are dark, while any photo or any alpha above
            // 0 gives light icons.
            val topAlpha = alpha == 0f && isListEmpty
            systemUiController.setSystemBarsColor(
                Color.Transparent,
                darkIcons = topAlpha,
                isNavigationBarContrastEnforced = false
            )
        }
    }
}

/**
 * The detail page of the user
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun UserDetailPage(
    viewModel: UserDetailViewModel = hiltViewModel()
) {
    // Reading .value once here still recomposes the page for every new state, because
    // collectAsState is observed during composition.
    val uiState = viewModel.uiState.collectAsState().value
    val listState = rememberLazyListState()
    val headAlpha = uiState.scrollAlpha
    // Called on every recomposition with the same remembered listState. The fade value is read
    // back from uiState.scrollAlpha rather than computed in this composable.
    viewModel.onListScrolled(listState)
    val userInfo = uiState.userInfo
    val latestUserInfo = uiState.extraUserInfo
    val extra = uiState.extraInfo
    val giftNum = uiState.giftCount
    // Fall back to the avatar when the user has no photos
    val photos = userInfo?.mediaList?.filter { it.mediaType == "photo" }
    // Three cases: non-empty photos are used as they are, no photos with a null avatar gives null,
    // and otherwise a one-item list is built from the avatar. For example, a user with two videos,
    // no photos and an avatar gets a one-page header showing the avatar. Only mediaType exactly
    // "photo" counts as a photo.
    val mediaList = if (!photos.isNullOrEmpty()) {
        photos
    } else if (uiState.userInfo?.avatarUrl == null) {
        null
    } else {
        listOf(UserMedia.mediaFromAvatar(uiState.userInfo.avatarUrl, uiState.userInfo.userId))
    }
    // The pageCount lambda reads mediaList, so the pager's page count follows its size, and null
    // gives 0 pages.
    val pagerState = rememberPagerState(pageCount = { mediaList?.size ?: 0 })
    // pageIndex is never reassigned, so the header always starts at page 0.
    val pageIndex by remember { mutableIntStateOf(0) }
    // Because the avatar fallback fills mediaList whenever avatarUrl exists, this branch runs only
    // for a loaded user with no photos and a null avatarUrl.
    if (uiState.userInfo != null && mediaList.isNullOrEmpty()) {
        val systemUiController = rememberSystemUiController()
        val isDarkTheme = isSystemInDarkTheme()
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on Unit, the observer is added once when this branch enters composition and
        // removed when it leaves. It keeps the headAlpha and isDarkTheme values captured when the
        // effect started.
        DisposableEffect(Unit) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME && !viewModel.isUserOnline()) {
                    // On each ON_RESUME, for a user who is not online, the bars become
                    // transparent. Icons are dark only when headAlpha is 0 and the system is not
                    // in dark theme.
                    systemUiController.setSystemBarsColor(
                        Color.Transparent,
                        darkIcons = headAlpha == 0f && !isDarkTheme,
                        isNavigationBarContrastEnforced = false
                    )
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }
    // Composed on every pass and runs its own SideEffect, so the bars are set again after each
    // recomposition of the page.
    TransparentSystemBarsOfUserDet(headAlpha, mediaList, viewModel)
    // The gift dialog opens when the top bar's gift button sets this flag to true. A chosen gift
    // is forwarded to viewModel.sendGift.
    val openGiftBoxDialog = remember { mutableStateOf(false) }
    GiftBoxDialog(openGiftBoxDialog, onSendGift = { viewModel.sendGift(it) })
    // TopAppBar passes this flag to TopBarActions, which can open the single-option sheet below.
    val showReportDialog = remember { mutableStateOf(false) }
    val blackViewModel: BlackViewModel = hiltViewModel()
    // Confirming "Block" closes the sheet and calls setBlockStatus with the user's id and 1.
    // Nothing is blocked while userInfo is still null.
    BottomDialog(itemList = listOf("Block"), onConfirm = { showReportDialog.value = false; userInfo?.let { blackViewModel.setBlockStatus(it.userId, 1) } }, visible = showReportDialog)
    // Wraps the call start in checkAgroPermission, and VideoChatButton invokes it when
    // isReviewPackage() is false. It reads viewModel.uiState.value at the moment it runs rather
    // than the uiState captured here, and shows a toast instead of calling when user info has not
    // loaded yet.
    val callAction = checkAgroPermission { _ ->
        AppLogger.error("broadcaster url:${viewModel.uiState.value.userInfo?.avatarUrl}")
        if (viewModel.uiState.value.userInfo == null) {
            ToastHelper.showToast(R.string.please_wait_data_loading)
        } else {
            CallStateHolder.startCall2(
                CallArguments(
                    ChannelBroadcaster.fromUserInfo(viewModel.uiState.value.userInfo!!),
                    CallTypeEnum.private_,
                    4
                )
            )
        }
    }
    // The trigger-call dialog's visibility and time come from CalveLinManager.state. It is
    // composed only once userInfo exists, because it needs the user.
    val callPanelState = CalveLinManager.state.collectAsState().value
    if (userInfo != null) {
        TriggerCallDialog(callPanelState.triggerDialogVisible, callPanelState.triggerCallTime, userInfo)
    }
    val bottomPadding = 14.dp
    val buttonHeight = 48.dp
    // The body shows Loading until uiState.isLoaded is true. The TopAppBar and refresh indicator
    // are emitted after the body in the same content lambda, so they draw over the list.
    Scaffold { innerPadding ->
        if (!uiState.isLoaded) {
            Loading()
        } else {
            Box(modifier = Modifier.padding(bottom = innerPadding.calculateBottomPadding())) {
                // The bottom padding of 48.dp + 14.dp = 62.dp keeps the last list item from ending
                // under the fixed button row.
                LazyColumn(
                    modifier = Modifier
                        .padding(bottom = buttonHeight + bottomPadding)
                        .fillMaxSize(),
                    state = listState
                ) {
                    // The list has three items: the header, the base info (only once userInfo
                    // exists), and one Column holding every section that hides itself when empty.
                    item {
                        Header(mediaList, pagerState, pageIndex, uiState)
                    }
                    item {
                        if (userInfo != null) {
                            BaseInfoOfUserDet(userInfo)
                        }
                    }
                    item {
                        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                            About(userInfo)
                            ApplicableTags(extra)
                            Impression(extra)
                            Gift(giftNum)
                            VideoList(userInfo)
                        }
                    }
                }
                val buttonSpacing = 21.dp
                // The button row is pinned to the bottom centre, with 16.dp on the sides and 14.dp
                // above and below, over the list's reserved 62.dp.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(16.dp, bottomPadding, 16.dp, bottomPadding)
                        .align(Alignment.BottomCenter)
                ) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        FollowButton(userInfo, viewModel)
                        Spacer(modifier = Modifier.width(buttonSpacing))
                        VideoChatButton(
                            userInfo,
                            viewModel,
                            callAction,
                        )
                    }
                }
            }
        }
        // The title's alpha and the container's alpha both follow headAlpha. At 0 the bar is
        // invisible over the header image, and at 1 it shows the nickname on opaque gradientEnd.
        // Back navigates home, the same as the system BackHandler below.
        TopAppBar(
            title = {
                Text(
                    userInfo?.nickname ?: "",
                    color = ThemeColors.whiteColor.copy(alpha = headAlpha)
                )
            },
            modifier = Modifier.fillMaxWidth(),
            navigationIcon = {
                TopCircleButtonOfDet(
                    R.drawable.ic_det_back,
                    "back",
                    modifier = Modifier.clickableNoRipple { Navigator.navigateHome() }
                )
            },
            actions = {
                TopBarActions(uiState, viewModel, showReportDialog)
                if (uiState.isLoaded) {
                    // The gift button appears only after the data has loaded, so the gift dialog
                    // cannot open over the Loading screen.
                    TopCircleButtonOfDet(
                        R.drawable.ic_det_gift,
                        "gift",
                        modifier = Modifier.clickableNoRipple { openGiftBoxDialog.value = true }
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = ThemeColors.gradientEnd.copy(alpha = headAlpha),
                titleContentColor = ThemeColors.whiteColor
            ),
        )
        // The indicator spins while the page is loaded but extraUserInfo is still null, and stops
        // once it arrives.
        val isRefreshing = latestUserInfo == null && uiState.isLoaded
        val refreshState = rememberPullRefreshState(isRefreshing, {})
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            PullRefreshIndicator(
                isRefreshing,
                refreshState,
                Modifier.align(Alignment.Center).zIndex(1f)
            )
        }
    }

    // System back goes straight home through Navigator rather than popping the stack.
    BackHandler {
        Navigator.navigateHome()
    }
}

/**
 * Column of a subscription price line above the video-chat button. The price line is hidden when
 * isReviewPackage() is true. A tap starts the call directly in that case and otherwise calls
 * onCall, which is the permission-wrapped callAction from UserDetailPage.
 */
@Composable
private fun VideoChatButton(userInfo: UserInfo?, viewModel: UserDetailViewModel, onCall: () -> Unit) {
    val buttonWidth = 211.dp
    val buttonHeight = 48.dp
    val shape = RoundedCornerShape(24.dp)
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        if (!UserStateManager.isReviewPackage()) {
            Box(modifier = Modifier.clickableNoRipple {}) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ImageComponents.OkImage(R.mipmap.ic_subscribe, Modifier.size(28.dp))
                    Spacer(modifier = Modifier.width(5.dp))
                    ImageComponents.OkImage(R.mipmap.ic_det_mini_coin, Modifier.size(15.dp))
                    Spacer(modifier = Modifier.width(5.dp))
                    // A null vipUnitPrice is shown as 99 in price_per_min.
                    Text(
                        stringResource(R.string.price_per_min, userInfo?.vipUnitPrice ?: 99),
                        style = ThemeColors.bodySmallStyle.copy(fontSize = 10.sp)
                    )
                }
            }
            Spacer(modifier = Modifier.height(5.dp))
        }
        // isDisabled only changes the look. The click handler below is attached in both states.
        val isDisabled = !viewModel.canCall() && !UserStateManager.isReviewPackage()
        val sizeModifier = Modifier.height(buttonHeight).width(buttonWidth)
        // The disabled look uses gradientColors with a 1.dp onlineColor border, and the enabled
        // look uses headerGradientColors without a border.
        val backgroundModifier = if (isDisabled) {
            sizeModifier.background(Brush.verticalGradient(ThemeColors.gradientColors), shape)
        } else {
            sizeModifier.background(Brush.verticalGradient(ThemeColors.headerGradientColors), shape)
        }
        Box(
            modifier = (if (isDisabled) backgroundModifier.border(1.dp, ThemeColors.onlineColor, shape) else backgroundModifier)
                .clickableNoRipple {
                    // Review builds start the call directly, others go through the permission request
                    if (UserStateManager.isReviewPackage()) {
                        // Reads viewModel.uiState.value at tap time and builds the same
                        // CallArguments as callAction, but without the permission step or the
                        // loading toast.
                        CallStateHolder.startCall2(
                            CallArguments(
                                ChannelBroadcaster.fromUserInfo(viewModel.uiState.value.userInfo!!),
                                CallTypeEnum.private_,
                                4
                            )
                        )
                    } else {
                        onCall()
                    }
                }
        ) {
            CallButton(buttonHeight, isDisabled, userInfo)
        }
    }
}

/**
 * Shows the user's videos as a grid of 108.dp rounded thumbnails under a "Video" title, with a
 * play icon on each. A tap opens the video player with every video URL, a BaseSecondUserInfo and
 * the tapped index.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun VideoList(userInfo: UserInfo?) {
    // videos stays null when mediaList is null or empty, so the section is skipped.
    var videos: List<UserMedia>? = null
    if (!userInfo?.mediaList.isNullOrEmpty()) {
        videos = userInfo!!.mediaList!!.filter { it.mediaType == "video" }
    }
    if (!videos.isNullOrEmpty()) {
        BigTitleOfDet("Video")
        FlowRow(
            horizontalArrangement = Arrangement.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // The grid relies on three cells per row: 3 × 108.dp + 2 × 9.5.dp = 343.dp. Index 2
            // gives 3 % 3 == 0 and ends its row with no end padding, while index 3 starts the next
            // row padded.
            videos.forEachIndexed { index, it ->
                // Three videos per row, the last one in a row has no end padding
                val hasEndPadding = (index + 1) % 3 != 0
                Box(
                    modifier = Modifier
                        .padding(end = if (hasEndPadding) 9.5.dp else 0.dp, bottom = 10.dp)
                ) {
                    ImageComponents.OkImage(
                        it.middleThumbUrl,
                        Modifier
                            .size(108.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .clickableNoRipple {
                                // The URL list is built in the same order as videos, so index
                                // points at the tapped video in the player.
                                val videoList = videos.map { m -> m.mediaUrl }
                                val baseUser = BaseSecondUserInfo.fromUserInfo(userInfo!!)
                                Navigator.navigateWithParams(
                                    Route.VideoPlayerPage.route,
                                    mapOf(
                                        "videoList" to videoList,
                                        "userInfo" to baseUser,
                                        "index" to index
                                    )
                                )
                            },
                        ContentScale.Crop,
                        contentDescription = "Cover of video.",
                    )
                    // The play icon is drawn after the thumbnail, so it sits centred on top of it.
                    Image(
                        painter = painterResource(R.drawable.ic_det_video_play),
                        contentDescription = "Play the video",
                        modifier = Modifier.size(32.dp).align(Alignment.Center),
                    )
                }
            }
        }
    }
}
