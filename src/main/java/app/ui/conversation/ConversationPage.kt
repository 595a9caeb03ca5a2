/*
 * Shows a paged, pull-to-refresh list of conversations from the view model's UI state, and lets a
 * long press on a row pin, unpin or remove it through a bottom dialog. ConversationPage collects
 * uiStateFlow and picks an error, loading or list view. The list asks for the next page when it is
 * scrolled near the bottom, and it keys each row by user and latest message. Each row is a
 * ConversationItem: a click opens the chat route for its user id, and a long press sets a
 * MutableState that TopBottomDialog reads to show its options. The dialog maps the chosen label
 * back to a position, where 0 toggles the pin and any other position removes the conversation.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package app.ui.conversation

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import app.route.Navigator
import app.route.Route
import app.support.AppLogger
import app.support.DateFormatter
import app.user.MessageRepository
import kotlinx.coroutines.launch
import app.support.clickableNoRipple
import app.support.isNearBottom
import com.lanrezo.ui.pages.home.message.conversation.ConversationViewModel
import ui.theme.ImageComponents
import ui.theme.Empty
import ui.theme.ErrorWidget
import ui.theme.Loading
import ui.theme.NoDataWidget
import ui.theme.BottomDialog

@Composable
fun ConversationPage(model: ConversationViewModel = viewModel()) {
    // Reading .value here means the page recomposes on every state that uiStateFlow emits.
    val uiState = model.uiStateFlow.collectAsState().value
    val coroutineScope = rememberCoroutineScope()
    // The branches are checked in order. An error overrides everything, and the full-screen loader
    // shows only while loading with no contacts yet. In every other case the refreshable box is
    // shown, even while a later page loads.
    when {
        uiState.hasError -> ErrorWidget(
            onRetry = { model.refreshConversations() },
        )
        uiState.contacts.isEmpty() && uiState.isLoading -> Loading()
        else -> run {
            // The indicator state follows isRefreshing, and pulling calls refreshConversations,
            // the same call the error retry uses.
            val animationState = rememberPullRefreshState(uiState.isRefreshing, { model.refreshConversations() })
            // zIndex(-1f) keeps the content under the indicator, which is drawn at zIndex 1f
            // further down.
            val defaultContent = Modifier.fillMaxSize().zIndex(-1f).pullRefresh(animationState)
            Box(defaultContent, Alignment.TopStart) {
                // Empty shows only once loading has finished with no contacts, because during a
                // first load the Loading branch above has already been chosen.
                if (!uiState.isLoading && uiState.contacts.isEmpty()) {
                    Empty()
                }
                if (uiState.contacts.isNotEmpty()) {
                    val listState = rememberLazyListState()
                    // derivedStateOf makes the effect below see a change only when the near-bottom
                    // result flips, not on every scroll offset.
                    val isReachedBottom by remember { derivedStateOf { listState.isNearBottom() } }
                    // This restarts when isReachedBottom changes value or a page lands, so a list
                    // still near the bottom after a page loads requests the next one.
                    LaunchedEffect(isReachedBottom, uiState.contacts.size) {
                        AppLogger.error("reachedBottom:$isReachedBottom")
                        // The isLoading and hasNoMore checks stop a page request while another
                        // load is running and after the last page has arrived.
                        if (isReachedBottom && !uiState.isLoading && !uiState.hasNoMore){
                            AppLogger.error("loadMore")
                            model.loadNextPage()
                        }
                    }
                    LazyColumn(
                        Modifier.fillMaxSize(), listState
                    ) {
                        // Keys join the user id and the latest message id, so a new message
                        // changes the row's key. For example, user 7 moving from message 41 to 42
                        // changes the key from 7_41 to 7_42. On removal, removeConversationAsync
                        // runs before the model drops the row, both in the page's coroutine scope.
                        items(uiState.contacts.size, key = { index ->
                            val item = uiState.contacts[index]
                            "${item.user.userId}_${item.conversation.latestMessageId}"
                        }) { index ->
                            uiState.contacts[index].let { contact ->
                                ConversationItem(
                                    avatar = contact.user.avatar,
                                    name = contact.user.nickname,
                                    time = DateFormatter.format(contact.conversation.sentTime),
                                    badgeCount = contact.conversation.unreadMessageCount,
                                    id = contact.user.userId,
                                    subtitle = contact.secondPreview,
                                    isTop = contact.conversation.isTop,
                                    onRemove = { coroutineScope.launch { MessageRepository.removeConversationAsync(it); model.removeConversation(it) } },
                                    onTopChange = { coroutineScope.launch { model.setConversationTop(contact.user.userId, it) } })
                            }
                        }

                        // The trailing loader is left out while a pull refresh runs, when the top
                        // indicator is showing instead.
                        if (!uiState.hasNoMore && !uiState.isRefreshing){
                            item(key = "loadMore") {
                                Loading()
                            }
                        }

                        // This footer appears only once hasNoMore is set, so it never shows
                        // together with the loader. During a refresh that still has more pages,
                        // neither footer shows.
                        if (uiState.hasNoMore){
                            item(key = "noMoreData") {
                                NoDataWidget()
                            }
                        }
                    }
                    // The indicator is inside the non-empty branch, so pulling on an empty list
                    // still refreshes but draws no indicator.
                    PullRefreshIndicator(
                        uiState.isRefreshing,
                        animationState,
                        Modifier.align(Alignment.TopCenter).zIndex(1f))
                }
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ConversationItem(
    avatar: String,
    name: String,
    time: String,
    subtitle: String,
    badgeCount: Int,
    id: String,
    isTop: Boolean = false,
    onRemove: ((String) -> Unit)? = {},
    onTopChange: (Boolean) -> Unit,
) {
    // The row owns the dialog's visibility and passes the MutableState itself down, so the dialog
    // can close itself.
    val showDialog = remember { mutableStateOf(false) }
    // Every captured value is a key, so a recomposed row never acts on an old id or pin state.
    // Position 0 is always the pin toggle because TopBottomDialog lists it first, and any other
    // position means remove.
    val onConfirm: (Int) -> Unit = remember(isTop, onRemove, onTopChange, id) {
        { clickPosition: Int ->
            when (clickPosition) {
                0 -> onTopChange(!isTop)
                else -> onRemove?.invoke(id)
            }
        }
    }
    // 置顶/删除操作对话框
    TopBottomDialog(showDialog, isTop, onConfirm, onRemove != null)

    // A long press only opens the dialog, and the chosen action runs later through onConfirm.
    val onLongClick = { showDialog.value = true }

    // The lambda is remembered per id so it stays the same across recompositions of one row. The
    // trailing Unit fixes its return type for combinedClickable.
    val onClick = remember(id) {
        {
            Navigator.navigateTo(
                route = Route.Chat.buildRoute(id)
            )
            Unit
        }
    }

    // The background on pinned rows comes before the padding, so it spans the full row width.
    ConstraintLayout(
        modifier = Modifier
            .height(66.dp)
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .let { if (isTop) it.background(Color.White.copy(alpha = 0.09f)) else it }
            .padding(horizontal = 16.dp)
    ) {
        val (avatarRef, nameRef, timeRef, subTitleRef, badgeRef) = createRefs()

        // 头像
        ImageComponents.OkImage(
            data = avatar, modifier = Modifier.clip(CircleShape).size(50.dp).constrainAs(avatarRef) {
                start.linkTo(parent.start)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            }.clickableNoRipple(remember(id) {
                {
                    // The avatar has its own click without a ripple, and it opens the same chat
                    // route as the row.
                    Navigator.navigateTo(
                        route = Route.Chat.buildRoute(id)
                    )
                    Unit
                }
            }), contentDescription = "avatar"
        )

        // 名字
        Text(
            text = name, modifier = Modifier.constrainAs(nameRef) {
                // The name and the time both stretch from the avatar to the subtitle's start edge,
                // so long text is cut off with an ellipsis before it reaches the subtitle.
                start.linkTo(avatarRef.end, margin = 8.dp)
                top.linkTo(avatarRef.top)
                end.linkTo(subTitleRef.start, margin = 4.dp)
                width = Dimension.fillToConstraints
                bottom.linkTo(timeRef.top)
            }, style = TextStyle(
                color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.W600
            ), maxLines = 1, overflow = TextOverflow.Ellipsis
        )

        // 时间
        Text(
            text = time, modifier = Modifier.constrainAs(timeRef) {
                top.linkTo(nameRef.bottom)
                start.linkTo(avatarRef.end, margin = 8.dp)
                end.linkTo(subTitleRef.start, margin = 4.dp)
                width = Dimension.fillToConstraints
            }, style = TextStyle(
                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.W400
            ), maxLines = 1, overflow = TextOverflow.Ellipsis
        )

        // 副标题
        Text(
            text = subtitle, modifier = Modifier.constrainAs(subTitleRef) {
                // The subtitle has no width constraint, so it keeps its natural width and the name
                // and time columns shrink to fit around it.
                top.linkTo(parent.top)
                end.linkTo(parent.end)
            }, style = TextStyle(
                color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.W400
            )
        )

        // 消息数量
        if (badgeCount > 0) {
            // The badge sits at the bottom right, below the subtitle, and it is not composed at
            // all when the unread count is zero.
            Badge(modifier = Modifier.constrainAs(badgeRef) {
                bottom.linkTo(parent.bottom)
                end.linkTo(parent.end)
            }, containerColor = Color.Red, contentColor = Color.White) {
                Text(text = badgeCount.toString())
            }
        }
    }
}


@Composable
fun TopBottomDialog(
    visible: MutableState<Boolean>,
    isTop: Boolean = false,
    onConfirm: (Int) -> Unit,
    showRemove: Boolean,
) {
    // The labels are rebuilt on every recomposition. The pin label is always first, at index 0,
    // and Remove is index 1 when it is allowed.
    val list = mutableListOf(if (isTop) "UnTop" else "Top")
    if (showRemove) list += "Remove"
    // The dialog closes before the action runs, and the handler is rebuilt only when the state or
    // the callback changes.
    val onSelect = remember(visible, onConfirm) {
        { clickPosition: Int ->
            visible.value = false
            onConfirm(clickPosition)
        }
    }
    // The chosen label is turned back into a position with indexOf. For example, picking Remove
    // gives 1, which ConversationItem treats as removal.
    BottomDialog(itemList = list, onConfirm = { onSelect(list.indexOf(it)) }, visible = visible)
}
