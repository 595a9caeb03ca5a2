/*
 * Builds a profile-editing screen in Compose. EditPage collects two state flows from an injected
 * EditViewModel: the edit state, which holds the user info and the form's MutableState holders,
 * and a second state that may carry a freshly picked avatar URI. Nickname, Birthday and About
 * write straight into those holders, so the view model sees edits without any extra callback.
 * Submit, photo deletion and avatar picking go through callback objects built around the model.
 * One remembered showFlag is shared by the permission check and by the two taps that start a pick.
 */
package ui.pages.edit

import app.user.UserManager
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.blankj.utilcode.util.UriUtils
import com.lanrezo.ui.pages.edit.EditViewModel
import com.lanrezo.R
import ui.theme.Age
import ui.theme.AppTextButton
import ui.theme.ImageComponents
import ui.theme.ButtonStyle
import ui.theme.CheckCameraAlbumPermission
import ui.theme.Line
import ui.theme.ThemeColors
import java.io.File
import java.util.Locale
import app.datepicker.CalendarDate
import app.datepicker.WheelDatePicker
import app.support.DateFormatter
import app.support.TextEllipsis
import app.support.clickableNoRipple
import app.support.withRoundedBackground

/**
 * One 45dp row with a label, a right-aligned single-line field and an arrow. Every keystroke
 * passes through TextEllipsis.truncate with addEllipsis = false before it is stored, so the shared
 * state only ever holds the limited text and no ellipsis character is added to it.
 */
@Composable
fun Nickname(nickName: MutableState<String>) {
    Row(
        modifier = Modifier
            .height(45.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Read inside the composable because LocalFocusManager is a composition local; the IME
        // Next action below uses it to move focus to the next focusable field.
        var focusManager = LocalFocusManager.current
        Text(
            text = stringResource(R.string.nick_name),
            style = TextStyle(
                color = ThemeColors.whiteColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400
            )
        )
        // weight(1f) gives the field all the width left between the label and the arrow, and the
        // 10dp end padding keeps the text off the icon.
        BasicTextField(
            value = nickName.value,
            onValueChange = {
                nickName.value = TextEllipsis.truncate(it, addEllipsis = false)
            },
            modifier = Modifier
                .weight(1f)
                .padding(end = 10.dp),
            textStyle = TextStyle(
                color = ThemeColors.whiteColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.End
            ),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            ),
            singleLine = true,
            cursorBrush = SolidColor(Color.White)
        )
        Image(
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = "edit"
        )
    }
}

/**
 * A tappable row that shows the birthday string and toggles an inline wheel picker below it. The
 * value is kept as "yyyy-MM-dd" text, and every picker change writes a new string back into the
 * shared state.
 */
@Composable
fun Birthday(
    birthday: MutableState<String>
) {
    // Remembered, so the open or closed state survives recomposition but starts closed each time
    // this composable enters composition.
    val showPick = remember { mutableStateOf(false) }
    Box(modifier = Modifier.wrapContentHeight(), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier
                    .height(45.dp)
                    .clickableNoRipple {
                        // Each tap flips the flag, so one tap opens the picker and the next tap
                        // closes it.
                        showPick.value = !showPick.value
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    stringResource(R.string.date_of_birth),
                    style = TextStyle(
                        color = ThemeColors.whiteColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400
                    ),
                )
                Text(
                    text = birthday.value,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 10.dp),
                    textAlign = TextAlign.End,
                    style = TextStyle(
                        color = ThemeColors.whiteColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                        textAlign = TextAlign.End
                    ),
                )
                // Swaps both the icon and its box. Closed is 8 wide by 15 high and open is 15 wide
                // by 8 high, so each arrow keeps its own proportions.
                Image(
                    painter = painterResource(if (showPick.value) R.drawable.ic_arrow_down else R.drawable.ic_arrow_right),
                    contentDescription = "edit",
                    modifier = Modifier.size(
                        width = if (showPick.value) 15.dp else 8.dp,
                        height = if (showPick.value) 8.dp else 15.dp
                    )
                )
            }
            if (showPick.value) {
                // Inclusive range of years the wheel offers.
                val range = 1923..2006
                // Re-parsed from the current string on every recomposition while the picker is
                // open, using the same pattern the callback below writes. This lets the wheel
                // start at the stored date.
                val currentDate = CalendarDate(DateFormatter.parseDate(birthday.value, "yyyy-MM-dd"))
                // Month and day are zero-padded with Locale.ENGLISH so the digits stay ASCII
                // whatever the device locale is. For example, day 5, month 3, year 1990 becomes
                // "1990-03-05", which parses back with "yyyy-MM-dd".
                WheelDatePicker(
                    textSize = 3,
                    yearRange = range,
                    initialDate = currentDate,
                    dateChange = { day, month, year, _ ->
                        Log.d("SelectedDate", "$day / $month / $year")
                        val fixMonth = String.format(Locale.ENGLISH, "%02d", month)
                        val fixDay = String.format(Locale.ENGLISH, "%02d", day)
                        birthday.value = "$year-$fixMonth-$fixDay"
                    }
                )
            }
        }
    }
}


/**
 * A 72dp tile with a faint translucent grey rounded background, the same size as a photo tile. A
 * tap only calls onAddAvatar.
 */
@Composable
fun AddGrid(
    onAddAvatar: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(72.dp)
            .background(Color(0xFFC8C8C8).copy(alpha = 0.09f), RoundedCornerShape(16.dp))
            .clickableNoRipple {
                onAddAvatar()
            },
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_add_photo),
            contentDescription = "splash",
            modifier = Modifier.size(26.dp),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Shows one photo tile with a delete badge. data["url"] must be a non-null String, otherwise the
 * cast throws. When type is 2 the string goes to OkImage as is, and for any other type it is
 * treated as a local path and wrapped in a File.
 */
@Composable
fun GridItem(
    data: Map<String, Any?>,
    index: Int,
    onDelete: (Int) -> Unit
) {
    Box(
        modifier = Modifier
            .padding(end = 10.dp)
            .size(72.dp), contentAlignment = Alignment.Center
    ) {
        ImageComponents.OkImage(
            data = when (data["type"]) {
                2 -> data["url"] as String
                else -> {
                    val file = data["url"] as String
                    val tempFile = File(file)
                    tempFile
                }
            },
            contentDescription = "splash",
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Crop
        )
        // The badge reports the index it was given by the caller, not the URL, so the caller must
        // pass the tile's position in its own list.
        Image(
            painter = painterResource(R.drawable.ic_photo_del),
            contentDescription = stringResource(R.string.delete),
            modifier = Modifier
                .size(19.dp)
                .align(Alignment.TopEnd)
                .offset(0.dp, 0.dp)
                .clickableNoRipple {
                    onDelete(index)
                }
        )
    }
}

/**
 * By default the view model comes from hiltViewModel, so it is scoped to the current navigation
 * entry.
 */
@Composable
fun EditPage(
    model: EditViewModel = hiltViewModel(),

    ) {
    // isInputIncomplete() is read twice while the bottom bar is built. When it is true the button
    // is drawn at 0.5 alpha with the secondary style; otherwise it is drawn fully opaque with the
    // primary style. The same onClick object is attached in both cases.
    Scaffold(
        topBar = {
            EditPageComposables.titleContent()
        },
        bottomBar = {
            AppTextButton(
                text = stringResource(R.string.submit),
                modifier = Modifier.padding(start = 18.dp, top = 25.dp, end = 18.dp, bottom = 35.dp),
                onClick = EditModelActionCallback(model),
                width = -1,
                height = 47,
                color = ThemeColors.whiteColor.copy(alpha = if (model.isInputIncomplete()) 0.5f else 1f),
                buttonStyle = if (model.isInputIncomplete()) ButtonStyle.secondary else ButtonStyle.primary,
                textStyle = TextStyle(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W600,
                    textAlign = TextAlign.Center
                ),
            )
        }
    ) {
        // Only the Scaffold's top inset is applied to the content, which keeps it below the title
        // bar.
        val top = it.calculateTopPadding()
        // collectAsState makes this screen recompose on every emission of either flow.
        val editState = model.editState.collectAsState().value
        val phoneOptionState = model.state.collectAsState().value
        val avatarUri = phoneOptionState.avatarUri
        val userInfo = editState.userInfo
        var showFlag = remember { mutableStateOf(false) }
        // showFlag is shared: the avatar badge and the add tile pass it to their callbacks, and
        // the permission composable receives it together with the pick and retry callbacks.
        CheckCameraAlbumPermission(showFlag, AvatarPickedCallback(model), AvatarRetryPickedCallback(model))
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, end = 16.dp, top = top)
                .imePadding()
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(modifier = Modifier.size(79.dp)) {
                    // A URI that was just picked takes priority and is turned into a File.
                    // Otherwise the account's available avatar URL is used, or an empty string
                    // when no user info is loaded.
                    ImageComponents.OkImage(
                        data = if (avatarUri != null) UriUtils.uri2File(avatarUri)
                        else (userInfo?.getAvailableAvatarUrl() ?: ""),
                        modifier = Modifier
                            .size(79.dp)
                            .clip(CircleShape)
                            .wrapContentHeight(),
                        contentScale = ContentScale.Crop,
                        alignment = Alignment.TopCenter,
                        contentDescription = stringResource(R.string.avatar)
                    )
                    // A 23dp round edit badge pinned to the bottom-end corner of the 79dp avatar.
                    Box(
                        modifier = Modifier
                            .size(23.dp)
                            .clip(CircleShape)
                            .withRoundedBackground(50)
                            .clickableNoRipple {
                                // A new callback object is built and invoked right away on every
                                // tap.
                                ClearAndShowFlagCallback(model, showFlag)()
                            }
                            .align(Alignment.BottomEnd), contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_edit),
                            contentDescription = stringResource(R.string.edit),
                            modifier = Modifier.size(13.dp)
                        )
                    }
                }
                // The header reads the nickname from the global UserManager state, not from
                // editState.nicknameState. Typing in the Nickname field therefore does not change
                // this header.
                Text(
                    text = TextEllipsis.truncate(UserManager.state.value.userInfo?.nickname ?: ""),
                    modifier = Modifier
                        .sizeIn(maxWidth = 200.dp)
                        .padding(start = 0.dp, top = 5.dp, end = 0.dp, bottom = 2.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyle(
                        color = ThemeColors.whiteColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W600,
                        lineHeight = 25.sp
                    )
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The country is shortened by truncateShort first, then capped at 200dp, with
                    // a visual ellipsis if it still overflows.
                    Text(
                        text = TextEllipsis.truncateShort(userInfo?.country ?: ""),
                        modifier = Modifier.sizeIn(maxWidth = 200.dp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = TextStyle(
                            color = ThemeColors.whiteColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W400
                        )
                    )
                    Spacer(Modifier.width(7.dp))
                    // When no user info is loaded, the fixed defaults 18 and 1 are passed instead.
                    Age(
                        userInfo?.age ?: 18, userInfo?.gender ?: 1,
                        modifier = Modifier.padding()
                    )
                }
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                    Text(
                        text = stringResource(R.string.photo),
                        modifier = Modifier.padding(top = 15.dp, bottom = 10.dp),
                        style = TextStyle(
                            color = ThemeColors.whiteColor,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.W600
                        )
                    )
                }
                // Only the user's stored media list is shown here. Every item is wrapped as type
                // 2, so GridItem always takes its URL branch on this screen.
                val cacheGrid = userInfo?.mediaList
                Row(
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val mediaSize = (cacheGrid?.size ?: 0)
                    // One extra slot for the add button while fewer than four photos are shown
                    val shouldShowAddBtnSize = if (mediaSize >= 4) mediaSize else mediaSize + 1
                    // Slot counts: 0 photos gives 1 slot (the add tile only), 2 photos give 3
                    // slots with the add tile last, 4 photos give 4 slots with no add tile, and 6
                    // photos give 6 photo slots.
                    for (index in 0 until shouldShowAddBtnSize) {
                        // The add tile can only take the final slot, and only while there are
                        // fewer than four photos.
                        if (index == shouldShowAddBtnSize - 1 && mediaSize < 4) {
                            AddGrid {
                                ResetAndShowFlagCallback(model, showFlag)()
                            }
                        } else {
                            // cacheGrid cannot be null here, because a null list gives mediaSize 0
                            // and a single slot, and that slot takes the add branch.
                            val item = cacheGrid!![index]
                            val grid = mapOf(
                                "type" to 2,
                                "url" to item.mediaUrl
                            )
                            GridItem(data = grid, index = index) {
                                // The callback is built with the tile's index and then invoked
                                // with that same index.
                                ModelIndexCallback(model, index)(index)
                            }
                        }
                    }
                }

                Text(
                    stringResource(R.string.basic_info),
                    modifier = Modifier
                        .padding(start = 0.dp, top = 15.dp, end = 0.dp, bottom = 0.dp)
                        .fillMaxWidth(),
                    style = TextStyle(
                        color = ThemeColors.whiteColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W600,
                    ),
                    textAlign = TextAlign.Start,
                )
                // Nickname and Birthday edit the MutableState holders owned by the edit state, so
                // their changes are visible to the model directly.
                Nickname(editState.nicknameState)
                Line()
                Birthday(editState.birthdayState)

                Text(
                    stringResource(R.string.personal_profile),
                    modifier = Modifier
                        .padding(start = 0.dp, top = 15.dp, end = 0.dp, bottom = 10.dp)
                        .fillMaxWidth(),
                    style = TextStyle(
                        color = ThemeColors.whiteColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W600,
                    ),
                    textAlign = TextAlign.Start,
                )
                // The profile text is bound the same way through the aboutState holder.
                About(editState.aboutState)
                // This trailing space lets the About box scroll clear of the bottom bar, since
                // only the top inset is applied to the content.
                Spacer(Modifier.height(100.dp))
            }
        }
    }
}

/**
 * A multi-line field capped at 300 characters, drawn inside a fixed 111dp rounded box that holds a
 * placeholder, a character counter and the text.
 */
@Composable
private fun About(aboutState: MutableState<String>) {
    BasicTextField(
        value = aboutState.value,
        onValueChange = {
            if (it.length > 300) {
                // Pasting text that would make the value 320 characters long keeps only characters
                // 0 to 299, so the counter never shows more than 300.
                aboutState.value = it.substring(0, 300)
            } else {
                aboutState.value = it
            }
        },
        textStyle = TextStyle(
            color = ThemeColors.whiteColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Start
        ),
        cursorBrush = SolidColor(Color.White),
        decorationBox = { innerTextField ->
            Box(modifier = Modifier.padding(bottom = 10.dp)) {
                Box(
                    modifier = Modifier
                        .background(
                            color = Color(0xFFC8C8C8).copy(alpha = 0.09f),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .fillMaxWidth()
                        .height(111.dp)
                        .padding(horizontal = 16.dp, vertical = 14.dp)
                ) {
                    // The placeholder is drawn only while the value is empty and sits under the
                    // empty text field.
                    if (aboutState.value.isEmpty()) {
                        Text(
                            text = stringResource(R.string.type_here),
                            style = TextStyle(
                                color = ThemeColors.whiteColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W400
                            )
                        )
                    }
                    // The current length is formatted into the counter resource and pinned to the
                    // bottom-end corner, whether or not the field is empty.
                    Text(
                        text = stringResource(R.string.max_length_300, aboutState.value.length.toString()),
                        modifier = Modifier.align(Alignment.BottomEnd),
                        style = TextStyle(
                            color = ThemeColors.whiteColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W400
                        )
                    )
                    // The 20dp bottom padding keeps typed text from running into the counter line.
                    Box(modifier = Modifier.padding(bottom = 20.dp)) {
                        innerTextField()
                    }
                }
            }
        }
    )
}
