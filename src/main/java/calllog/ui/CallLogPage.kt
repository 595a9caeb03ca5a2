/*
 * Renders a pull-to-refresh list of call log entries taken from the view model's call state.
 * CallsPage collects that state. When the list is empty it shows an empty or loading placeholder.
 * Otherwise it shows a lazy column of rows, then an end-of-list footer, then the refresh
 * indicator. Each row comes from CallLogItem, which turns the call type into a localized label,
 * formats the duration, marks four call types in red, and opens the user's detail route on tap. A
 * pull calls viewModel.refresh(), and the indicator follows state.isRefreshing.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package calllog.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.hilt.navigation.compose.hiltViewModel

import com.lanrezo.R
import app.route.Navigator
import app.route.Route
import app.support.DateFormatter
import app.support.TextEllipsis
import app.support.clickableNoRipple
import com.lanrezo.data.db.CallType
import ui.theme.NoMoreData
import com.lanrezo.ui.pages.home.message.calllog.CallLogViewModel
import ui.theme.ImageComponents
import ui.theme.Empty
import ui.theme.Loading
import ui.theme.BoxT

/**
 * 通话日志页面
 */
object CallLogPage {

    /**
     * Builds one 66dp row: a round avatar on the left, nickname and call summary stacked beside
     * it, and the end time in the top-right corner.
     */
    @Composable
    private fun CallLogItem(
        avatarUrl: String,
        nickname: String,
        callType: CallType,
        time: String,
        duration: Long?,
        userId: String
    ) {

        // This list is indexed by callType.ordinal below, so its order must match the declaration
        // order of CallType; a reordered enum or list would show the wrong label.
        val callTypeList = listOf(
            stringResource(R.string.call_type_outgoing_call_text),
            stringResource(R.string.call_type_incoming_call_text),
            stringResource(R.string.call_type_rejected_call_text),
            stringResource(R.string.call_type_missed_call_text),
            stringResource(R.string.call_type_cancelled_call_text),
            stringResource(R.string.call_type_un_answered_call_text)
        )

        // Rejected, missed, cancelled and unanswered calls share this flag; it switches the
        // summary text to red at 12sp instead of white at 14sp.
        val isShowRedColor = (
            callType == CallType.RejectedCall || callType == CallType.MissedCall ||
                callType == CallType.CancelledCall || callType == CallType.UnAnsweredCall
            )

        // The duration is formatted as seconds into minutes:seconds, and a null duration gives
        // "00:00".
        val durationText = if (duration == null) {
            "00:00"
        } else if (duration < 60L) {
            // Durations under a minute get a fixed "00:" prefix and a two-digit second, so 7
            // becomes "00:07".
            val sec = duration.toString()
            "00:" + sec.padStart(2, '0')
        } else {
            // Minutes are not padded, so 125 becomes "2:05" and 600 becomes "10:00".
            val min = (duration / 60).toString()
            val sec = (duration % 60).toString()
            "$min:" + sec.padStart(2, '0')
        }

        // The duration is appended in parentheses only when it is non-null, so a call with no
        // duration shows just its type label.
        val dynamicInfo = callTypeList[callType.ordinal] + if (duration != null) {
            "  ($durationText)"
        } else {
            ""
        }

        // The whole row is the tap target, and the click shows no ripple.
        val modifier = Modifier
            .height(66.dp)
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickableNoRipple {
                // The route is built from this entry's userId, so each row opens the detail page
                // of the other party in that call.
                Navigator.navigateTo(Route.UserDetail.routeForUser(userId))
            }

        ConstraintLayout(modifier = modifier) {
            // extraRef is declared here but not used by any constraint below.
            val (avatar, name, callInfo, callTime, extraRef) = createRefs()

            ImageComponents.OkImage(
                data = avatarUrl,
                modifier = Modifier
                    .clip(CircleShape)
                    .size(50.dp)
                    .constrainAs(avatar) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        bottom.linkTo(parent.bottom)
                    },
                contentDescription = "avatar"
            )

            Text(
                text = nickname,
                modifier = Modifier.constrainAs(name) {
                    top.linkTo(parent.top)
                    start.linkTo(avatar.end, margin = 10.dp)
                    // The name and summary are chained to each other vertically and pinned to the
                    // parent top and bottom, which centers the two-line block against the avatar.
                    bottom.linkTo(callInfo.top)
                    end.linkTo(callTime.start, margin = 10.dp)
                    width = Dimension.wrapContent
                },
                style = TextStyle(
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                maxLines = 1
            )

            Text(
                text = dynamicInfo,
                modifier = Modifier.constrainAs(callInfo) {
                    // Both texts stop 10dp before the time label and ellipsize at one line, so a
                    // long name or label never overlaps the time.
                    top.linkTo(name.bottom)
                    start.linkTo(avatar.end, margin = 10.dp)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(callTime.start, margin = 10.dp)
                    width = Dimension.wrapContent
                },
                style = TextStyle(
                    color = if (isShowRedColor) Color.Red else Color.White,
                    fontSize = if (isShowRedColor) 12.sp else 14.sp,
                    fontWeight = FontWeight.Normal
                ),
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                maxLines = 1
            )

            Text(
                text = time,
                modifier = Modifier.constrainAs(callTime) {
                    // The time is anchored only to the top and end, so it sits in the top-right
                    // corner and does not stretch with the row.
                    top.linkTo(parent.top, margin = 10.dp)
                    end.linkTo(parent.end, margin = 10.dp)
                },
                style = TextStyle(
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal
                )
            )
        }
    }

    @Composable
    fun CallsPage(viewModel: CallLogViewModel = hiltViewModel()) {

        // The page recomposes whenever callState emits, and every branch below reads from this one
        // snapshot.
        val state = viewModel.callState.collectAsState().value

        // The pull state reads isRefreshing from the view model instead of keeping its own flag,
        // so the spinner stops only when the view model clears isRefreshing.
        val refreshAnimationState = rememberPullRefreshState(
            state.isRefreshing,
            { viewModel.refresh() }
        )

        BoxT(
            modifier = Modifier.fillMaxSize().pullRefresh(refreshAnimationState)
        ) {
            // Loading is shown only while the list is still empty; once entries exist, a refresh
            // keeps the old rows on screen and uses the indicator instead.
            if (state.callLogs.isEmpty()) {
                if (!state.isLoading) {
                    Empty()
                } else {
                    Loading()
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {

                    // Rows are keyed by their position, so an entry added at the top shifts the
                    // key of every row below it.
                    items(state.callLogs.size, key = { it }) { index ->
                        val callLog = state.callLogs[index]
                        // A missing endTime is passed as 0L to the formatter rather than skipping
                        // the row.
                        CallLogItem(
                            avatarUrl = callLog.avatarUrl,
                            nickname = TextEllipsis.truncate(callLog.nickname),
                            callType = callLog.callType,
                            time = DateFormatter.formatCallTime(callLog.endTime ?: 0L),
                            duration = callLog.duration,
                            userId = callLog.userId
                        )
                    }

                    // The footer uses a fixed string key, so it cannot collide with the integer
                    // keys used for the rows.
                    item("noMoreData") {
                        NoMoreData()
                    }
                }

                // The indicator is drawn only in this non-empty branch. The zIndex keeps it above
                // the list, and the pullRefresh modifier on the box still reacts to pulls in
                // either branch.
                PullRefreshIndicator(
                    refreshing = state.isRefreshing,
                    state = refreshAnimationState,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .zIndex(1f)
                )
            }
        }
    }
}
