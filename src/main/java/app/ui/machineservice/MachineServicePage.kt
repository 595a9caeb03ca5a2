/*
 * Renders a chat-style help screen from a MachineServiceModel, collecting its state flow and
 * redrawing the message list on each emission. MachineServicePage shows a loading view until
 * messages exist, then builds a lazy list and jumps to the end whenever the model raises its
 * scroll flag. Each row goes through MessageItem, which places avatars by message direction, and
 * MessageItemContent, which chooses a body by message type and adds translation and rating
 * controls. User actions such as asking a listed question, following an answer link, translating
 * or rating are sent back to the model, usually with the message's list index, and the page only
 * redraws from the state the model emits afterwards.
 */
package app.ui.machineservice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.sharp.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.route.Navigator
import app.route.Route
import app.support.AppLogger
import app.support.clickableNoRipple
import app.support.withCardBackground
import app.user.UserStateManager

import com.lanrezo.R
import com.lanrezo.data.models.FaqMessage
import com.lanrezo.data.models.UserInfo
import com.lanrezo.ui.pages.home.me.service.MachineServiceModel

import ui.theme.AppBar
import ui.theme.ImageComponents
import ui.theme.ThemeColors
import ui.theme.Loading

@Composable
fun MachineServicePage(
    model: MachineServiceModel = viewModel()
) {
    // Reading value from collectAsState subscribes this composable, so every new state from the
    // model recomposes the whole page with the latest list and flags.
    val state = model.getState().collectAsState().value

    Scaffold(
        topBar = {
            AppBar(
                title = stringResource(R.string.custom_service),
                actions = {
                    ServiceIconContent(model)
                }
            )
        }
    ) {
        val paddingValues = it

        // The scaffold's inner padding keeps the content clear of the app bar, and centring lets
        // the loading view sit in the middle while the list is empty.
        Box(modifier = Modifier.padding(paddingValues), contentAlignment = Alignment.Center) {
            if (state.messageList.isEmpty()) Loading() else {
                //MessageList不为空时才创建列表
                val lazyListState = rememberLazyListState()
                // Keyed on the flag only, so the effect restarts when scrollToBottom changes
                // value; new messages that arrive while the flag stays true do not start another
                // jump by this effect.
                LaunchedEffect(state.scrollToBottom) {
                    if (state.messageList.isNotEmpty() && state.scrollToBottom) {
                        try {
                            lazyListState.scrollToItem(index = state.messageList.lastIndex, scrollOffset = 0)
                            // Waiting for one frame and then jumping again reapplies the end
                            // position after that frame has been laid out, so the second scroll
                            // uses the list as it was just measured.
                            withFrameNanos { }
                            lazyListState.scrollToItem(index = state.messageList.lastIndex, scrollOffset = 0)
                        } catch (_: Exception) { }
                    }
                }

                LazyColumn(
                    state = lazyListState
                ) {
                    itemsIndexed(state.messageList) { index, item ->
                        MessageItem(model, item, index, state.serviceInfo, state.meInfo)
                        // Adds a 3dp gap under every row except the last. Since lastIndex equals
                        // size - 1, this check and the next one are never true for the same row:
                        // with 3 messages, indexes 0 and 1 get 3dp and index 2 gets the 64dp space
                        // instead.
                        if (index != state.messageList.lastIndex) {
                            Spacer(modifier = Modifier.height(3.dp))
                        }
                        if (state.messageList.size == index + 1) {
                            //最后一个item后面加一个空白的item
                            Spacer(modifier = Modifier.height(64.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out one message row, with the bubble between an avatar and a flexible spacer; the index is
 * passed through so the content's actions can name the message's position to the model.
 */
@Composable
fun MessageItem(viewModel: MachineServiceModel, message: FaqMessage, index: Int, serviceInfo: UserInfo?, meInfo: UserInfo?) {
    val send = message.send

    Row(
        modifier = Modifier
            .padding(start = 16.dp, top = 29.dp, end = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // For sent messages the weighted spacer comes first, which pushes the bubble and the
        // user's avatar to the right edge; received messages put the fixed avatar first and the
        // weighted spacer last, so they stay on the left.
        if (send)
            Spacer(modifier = Modifier.weight(1f))
        else
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        brush = Brush.verticalGradient(colors = listOf(Color(0xFF611DEE), Color(0xFF9849D7))),
                        shape = RoundedCornerShape(50)
                    )
                    .clickableNoRipple {
                        val userId = serviceInfo?.userId
                        // Opens the profile only when the service user id is present and is not an
                        // official account; a null id and an official id both fall through to the
                        // debug log, and nothing is navigated.
                        if (userId != null && !UserStateManager.isOfficialUser(userId)) {
                            Navigator.navigateTo(
                                Route.UserDetail.routeForUser(userId)
                            )
                        } else {
                            AppLogger.debug("The user id is null when click avatar to user details page.")
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                ImageComponents.OkImage(
                    modifier = Modifier.wrapContentSize(),
                    data = R.drawable.ic_machine_avatar,
                    contentDescription = "avatar"
                )
            }
        Spacer(modifier = Modifier.width(10.dp))

        MessageItemContent(message, index, viewModel)

        Spacer(modifier = Modifier.width(10.dp))
        // Only sent messages show the current user's avatar after the bubble, so each row has
        // exactly one avatar, on the side of its sender.
        if (send) {
            ImageComponents.OkImage(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape),
                data = meInfo?.getAvailableAvatarUrl() ?: "",
                contentDescription = "avatar",
            )
        }

        if (!send)
            Spacer(modifier = Modifier.weight(1f))
    }
}

@Composable
fun MessageItemContent(message: FaqMessage, index: Int, viewModel: MachineServiceModel) {
    val send = message.send
    val notSend = !send

    // Read once, this value drives both the translated text shown in the bubble and whether the
    // translate button below it is offered.
    val translateResult = message.translateInfo?.translateResult

    Column(
        modifier = Modifier.wrapContentWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (send) Alignment.End else Alignment.Start
    ) {
        // The bubble grows with its content but never beyond 250dp wide, and withCardBackground
        // gets the direction flag so sent and received bubbles can be drawn differently.
        Box(
            modifier = Modifier
                .wrapContentWidth()
                .withCardBackground(send)
                .sizeIn(maxWidth = 250.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Type 0 shows the FAQ text with a list of tappable questions, type 1 shows an answer
            // with inline links, an optional example, a divider and the rating row, and type 2
            // shows plain text; any other type leaves the bubble empty.
            when (message.type) {
                0 -> {
                    Column(
                        modifier = Modifier
                            .wrapContentWidth()
                            .padding(vertical = 10.dp, horizontal = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = message.faq?.content ?: "",
                            style = ThemeColors.labelStyle
                        )

                        Spacer(modifier = Modifier.height(10.dp))

                        message.faq?.faqInfoList?.forEach {
                            Text(
                                text = it.question ?: "",
                                modifier = Modifier
                                    .padding(bottom = 10.dp)
                                    .clickableNoRipple {
                                        // Entries whose type is null or anything other than 2 are
                                        // sent to askQuestion; type 2 entries go to handleAction
                                        // with handleType defaulting to 1 and toUrl defaulting to
                                        // an empty string when they are missing.
                                        if (it.type == null || it.type != 2)
                                            viewModel.askQuestion(it)
                                        else
                                            viewModel.handleAction(it.handleType ?: 1, it.toUrl ?: "")
                                    },
                                style = ThemeColors.labelStyle.copy(
                                    color = Color(0xFF398AFF),
                                    textDecoration = TextDecoration.Underline
                                )
                            )
                        }

                        // Any translation is shown inside the bubble under the questions;
                        // Translate itself hides it for sent messages.
                        Translate(translateResult, notSend)
                    }
                }
                1 -> {
                    Column(
                        modifier = Modifier.wrapContentWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        SpanText(message, viewModel)
                        viewExample(message)

                        Translate(translateResult, notSend)

                        Box(
                            modifier = Modifier
                                .height(1.dp)
                                .fillMaxWidth()
                                .background(
                                    Color.White,
                                    shape = RoundedCornerShape(50)
                                )
                        )

                        // The index is passed on so a rating is reported against this message's
                        // position in the list.
                        FaqEvaluation(viewModel, message, index)
                    }
                }
                2 -> {
                    Box(
                        modifier = Modifier
                            .wrapContentWidth()
                            .padding(vertical = 10.dp, horizontal = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            message.text ?: "",
                            style = ThemeColors.labelStyle
                        )
                    }
                }
            }
        }

        // The translate button appears only outside the review build, only for received messages,
        // and only while no translation text exists; once a non-empty result arrives, the button
        // is replaced by the translated text inside the bubble.
        if (!UserStateManager.isReviewPackage() && (translateResult == null || translateResult.isEmpty()) && notSend) {
            Spacer(modifier = Modifier.height(10.dp))
            Box(
                modifier = Modifier
                    .background(
                        color = if (message.translateInfo?.isTranslating == true) ThemeColors.shadowColor else ThemeColors.gradientEnd,
                        shape = RoundedCornerShape(50)
                    )
                    .padding(vertical = 4.dp, horizontal = 9.dp)
                    .clickableNoRipple {
                        viewModel.translateMessage(index, message)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // After a failed translation a refresh icon is placed before the label,
                    // marking the button as a retry; tapping it calls translateMessage again with
                    // the same index.
                    if (message.translateInfo?.translateError == true) {
                        Icon(
                            imageVector = Icons.Sharp.Refresh,
                            contentDescription = "translate",
                            modifier = Modifier.size(10.dp),
                            tint = Color.White
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                    }
                    Text(
                        text = if (message.translateInfo?.isTranslating == true) stringResource(id = R.string.translating) else stringResource(id = R.string.click_to_translate),
                        style = TextStyle(fontSize = 10.sp, color = Color.White, fontWeight = FontWeight.W400)
                    )
                }
            }
        }
    }
}

/**
 * Builds the answer text of a type 1 message, turning each event handler's matchStr into a
 * tappable link inside the content, or falls back to plain text when the answer has no handlers.
 */
@Composable
private fun SpanText(message: FaqMessage, model: MachineServiceModel) {
    val spanText = message.faqInfo?.messageAnswer?.content ?: ""

    val messageAnswerLinkNum = message.faqInfo?.messageAnswer?.answerEventHandleList?.size ?: 0
    if (messageAnswerLinkNum > 0) {
        val eventHandleList = message.faqInfo?.messageAnswer?.answerEventHandleList
        val annotatedString = buildAnnotatedString {
            // The search for each matchStr starts where the previous link ended, so links are
            // found only in list order. For "Open Settings then Help" with ["Settings", "Help"]:
            // "Settings" is found at 5 and start becomes 13, "Help" is found at 19 and start
            // becomes 23, and the tail substring(23) is empty.
            var start = 0
            eventHandleList?.forEachIndexed { index, it ->
                val matchStr = it.matchStr!!
                val matchIndex = spanText.indexOf(matchStr, start)
                if (matchIndex >= 0) {
                    withStyle(
                        style = SpanStyle(
                            color = Color.White,
                            fontSize = 14.sp
                        )
                    ) {
                        // Each pass appends the content between the end of the previous match and
                        // this one. A matchStr absent from the rest of spanText adds no link.
                        append(spanText.substring(start, matchIndex))
                    }
                    withStyle(style = SpanStyle(color = Color(0xFF398AFF), fontSize = 14.sp)) {
                        // The matched text is used as both tag and value of the annotation, and
                        // the click handler later uses it to find the handler entry for that link.
                        pushStringAnnotation(tag = matchStr, annotation = matchStr)
                        append(matchStr)
                    }
                    start = matchIndex + matchStr.length
                }
                if (index == messageAnswerLinkNum - 1) {
                    //append the string behind the last MatchStr
                    withStyle(
                        style = SpanStyle(
                            color = Color.White,
                            fontSize = 14.sp
                        )
                    ) {
                        // The tail after the last link is added only once, on the final index,
                        // measured from the end of the last matched link.
                        append(spanText.substring(start))
                    }
                }
            }
        }

        ClickableText(
            text = annotatedString,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp),
            onClick = {
                annotatedString.getStringAnnotations(start = it, end = it).firstOrNull()?.run {
                    // The handler is looked up by matchStr, so if two entries share the same
                    // matchStr, a tap on either link always runs the first entry's action.
                    val index = eventHandleList?.indexOfFirst {
                        it.matchStr == this.item
                    } ?: -1

                    if (index > -1) {
                        val handleType = eventHandleList!![index]
                        model.handleAction(handleType.handleType ?: 1, handleType.toUrl ?: "")
                    }
                }
            }
        )
    } else
        Text(text = spanText, modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp), style = ThemeColors.labelStyle)
}

/**
 * Shows the translated text under a dashed separator, but only for received messages that have a
 * non-empty translation; otherwise it draws nothing.
 */
@Composable
private fun Translate(translateResult: String?, notSend: Boolean) {
    if (!translateResult.isNullOrEmpty() && notSend) {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "- - - - - - - - - - - - - - -",
            style = ThemeColors.labelStyle,
            modifier = Modifier.padding(horizontal = 8.dp)
        )
        Text(
            text = translateResult,
            style = ThemeColors.labelStyle,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp)
        )
    }
}

/**
 * Adds a "view example" link only when the answer is marked as having an example and carries an
 * image URL; tapping it opens the image preview with that single image at index 0.
 */
@Composable
private fun viewExample(message: FaqMessage) {
    if (message.faqInfo?.isViewExample == true && message.faqInfo?.imageUrl != null)
        Text(
            text = stringResource(id = R.string.view_example),
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 10.dp)
                .clickableNoRipple {
                    Navigator.navigateTo(
                        route = Route.ImagePreview.routeFromImages(
                            images = listOf(message.faqInfo?.imageUrl ?: ""),
                            index = 0
                        )
                    )
                },
            style = ThemeColors.labelStyle.copy(
                color = Color(0xFF398AFF),
                textDecoration = TextDecoration.Underline
            )
        )
}

/**
 * Draws the helpful and unhelpful buttons with a thin vertical divider between them, and swaps
 * each icon for its highlighted version to reflect the rating stored in isEval.
 */
@Composable
private fun FaqEvaluation(model: MachineServiceModel, message: FaqMessage, index: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.clickableNoRipple {
                // A rating is sent only while isEval is 0; after 1 (helpful) or 2 (unhelpful) is
                // recorded, and also when isEval is null, taps on either button do nothing.
                if (message.faqInfo?.isEval == 0)
                    model.rateFaqAnswer(1, index)
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The helpful icon is highlighted only when isEval is 1; every other value, null
            // included, shows the plain icon.
            ImageComponents.OkImage(
                data = if (message.faqInfo?.isEval == 1)
                    R.mipmap.ic_qa_praise_eval
                else
                    R.mipmap.ic_qa_praise
            )
            Spacer(modifier = Modifier.height(3.dp))
            Text(text = stringResource(id = R.string.helpful), style = ThemeColors.labelStyle)
        }

        Spacer(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight()
                .background(
                    Color.White,
                    shape = RoundedCornerShape(50)
                )
        )

        Column(
            modifier = Modifier.clickableNoRipple {
                if (message.faqInfo?.isEval == 0)
                    // Sends 2 for unhelpful, the same value the icon check below compares isEval
                    // against, so once the model stores that rating the tap shows up as the
                    // highlighted unhelpful icon.
                    model.rateFaqAnswer(2, index)
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ImageComponents.OkImage(
                data = if (message.faqInfo?.isEval == 2)
                    R.mipmap.ic_qa_unpraise_eval
                else
                    R.mipmap.ic_qa_unpraise
            )
            Spacer(modifier = Modifier.height(3.dp))
            Text(text = stringResource(id = R.string.unhelpful), style = ThemeColors.labelStyle)
        }
    }
}
