/*
 * Builds the registration screen in Jetpack Compose: an avatar row, a nickname field, a birthday
 * picker and a gender choice, with an enter button in the bottom bar. RegisterPage takes each
 * editable value from RegisterViewModel as a MutableState and hands it to a child composable. The
 * child writes user input straight back into that state, so the view model sees changes without
 * separate callbacks. The add-avatar tap is the one event handled outside that state: it sets a
 * local flag read by the permission and photo-source helper, whose album and camera results go to
 * the view model.
 */
package app.ui.register

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import ui.theme.ButtonStyle
import ui.theme.AppTextButton
import ui.theme.AppBar
import ui.theme.ImageComponents.OkImage
import ui.theme.CheckCameraAlbumPermission
import ui.theme.ThemeColors
import com.lanrezo.R
import com.lanrezo.ui.pages.register.RegisterViewModel
import app.support.clickableNoRipple
import app.support.DateFormatter
import app.support.ToastHelper
import java.io.File
import java.util.Locale
import app.datepicker.CalendarDate
import app.datepicker.WheelDatePicker

/**
 * Draws a 48dp circle (the 24dp corner radius is half the size) with a centered add-photo icon; a
 * tap calls onAddAvatar without a ripple.
 */
@Composable
fun AddAvatarButton(onAddAvatar: () -> Unit) {
    val modifier = Modifier
        .size(48.dp)
        .background(
            ThemeColors.onlineColor,
            shape = RoundedCornerShape(24.dp)
        ).clickableNoRipple { onAddAvatar() }
    Box(
        modifier, contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.drawable.ic_add_photo), contentDescription = "splash",
            modifier = Modifier.size(19.dp), contentScale = ContentScale.Crop
        )
    }
}

/**
 * Shows the birthday text and toggles an inline wheel date picker under it. The picker both parses
 * and writes the same "yyyy-MM-dd" text held in birthday, so the string must stay in that pattern.
 */
@Composable
fun BirthdayField(birthday: MutableState<String>) {
    // Kept locally in this composable, so whether the picker is open is not part of the view model
    // state.
    val expanded = remember { mutableStateOf(false) }
    val modifier = Modifier
        .wrapContentHeight()
        .background(
            ThemeColors.linkAlias,
            shape = RoundedCornerShape(22.5.dp)
        )
        .padding(start = 24.dp, top = 0.dp, end = 19.dp, bottom = 0.dp)
    Box(modifier, contentAlignment = Alignment.Center) {
        Column {
            // Only this 45dp header row toggles the picker; touches on the wheel itself do not
            // close it.
            val rowModifier = Modifier
                .height(45.dp)
                .clickableNoRipple {
                    expanded.value = !expanded.value
                }
            Row(
                modifier = rowModifier, horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = birthday.value,
                    modifier = Modifier.weight(1f),
                    style = TextStyle(color = ThemeColors.whiteColor, fontSize = 18.sp)
                )
                Box(
                    modifier = Modifier.size(30.dp), contentAlignment = Alignment.CenterEnd
                ) {
                    // The arrow points up while the picker is open and down while it is closed.
                    Image(
                        painter = painterResource(
                            if (expanded.value) R.drawable.ic_arrow_up else {
                                R.drawable.ic_arrow_down
                            }
                        ),
                        contentDescription = "edit",
                        modifier = Modifier.size(width = 20.dp, height = 11.dp)
                    )
                }
            }

            // Each wheel change rebuilds the text with the month and day zero-padded under
            // Locale.ENGLISH. For example, year 1990, month 3 and day 7 give "1990-03-07", which
            // matches the pattern used to parse it back.
            if (expanded.value) {
                // The offered years run from 1923 to 2006 inclusive; the wheel's starting position
                // comes from parsing the current birthday text.
                WheelDatePicker(
                    textSize = 3,
                    yearRange = 1923..2006,
                    initialDate = CalendarDate(
                        DateFormatter.parseDate(
                            birthday.value, "yyyy-MM-dd"
                        )
                    ),
                    dateChange = { day, month, year, dateLongTimeStamp ->
                        Log.d("SelectedDate", "$day / $month / $year")
                        birthday.value = "$year" + "-" +
                                String.format(Locale.ENGLISH,"%02d", month) + "-" +
                                String.format(Locale.ENGLISH,"%02d", day)
                    }
                )
            }
        }
    }
}

/**
 * Lays out five avatar slots spread across the full width; a slot's position is also the value
 * stored in currentAvatarIndex when it is selected.
 */
@Composable
fun ChooseAvatar(
    avatarList: List<Map<String, Any>>,
    currentAvatarIndex: MutableState<Int>,
    onAddAvatar: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(), horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The number of slots is fixed; when the list holds five or more avatars, all five slots
        // show list entries and any further entries are not drawn.
        val listSize = 5
        (0 until listSize).forEach { index ->
            // The last slot offers adding a new avatar while fewer than five exist
            if (index == 4 && avatarList.size < 5) {
                AddAvatarButton(onAddAvatar)
            } else {
                // Slot i shows avatarList[i].
                val avatarEntity = avatarList[index]
                AvatarGridItem(
                    index,
                    currentAvatarIndex,
                    avatarEntity,
                    onAddAvatar
                )
            }
        }
    }
}

/**
 * gender holds 1 for boy and 2 for girl; any other value, such as an unset 0, highlights neither
 * option.
 */
@Composable
fun ChooseGender(gender: MutableState<Int>) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        GenderOption(
            R.string.boy, R.drawable.ic_boy,
            gender.value == 1,
        ) {
            gender.value = 1
        }
        // Leaves a 33dp gap between the two 145dp options.
        Spacer(modifier = Modifier.width(33.dp))
        GenderOption(
            R.string.girl, R.drawable.ic_girl,
            gender.value == 2,
        ) {
            gender.value = 2
        }
    }
}

/**
 * Draws one pill-shaped 145x45dp gender button. string is a string resource used for both the
 * label and the icon's content description, and id is the icon drawable.
 */
@Composable
fun GenderOption(
    string: Int, id: Int, selectedGender: Boolean = true,
    onGenderSelected: () -> Unit
) {
    val modifier = Modifier
        .height(45.dp)
        .width(145.dp)
    val startColor = ThemeColors.onPrimary
    val endColor = ThemeColors.highlight
    // A selected option gets a vertical gradient from onPrimary to highlight, and an unselected
    // one gets a flat linkAlias fill. The click handler is chained after the background, so the
    // whole pill is tappable.
    val customModifier =
        (if (selectedGender) modifier.background(
            brush = Brush.verticalGradient(
                listOf(startColor, endColor)
            ),
            shape = RoundedCornerShape(23.dp)
        ) else modifier.background(
            color = ThemeColors.linkAlias,
            shape = RoundedCornerShape(23.dp)
        )).clickableNoRipple {
            onGenderSelected()
        }
    val rowModifier = customModifier
    val rowHorizontalArrangement = Arrangement.Center
    val rowVerticalAlignment = Alignment.CenterVertically
    Row(rowModifier, rowHorizontalArrangement, rowVerticalAlignment) {
        Image(
            painter = painterResource(id),
            contentDescription = stringResource(id = string),
            modifier = Modifier.size(width = 24.dp, height = 25.dp)
        )
        Text(
            text = stringResource(id = string), modifier = Modifier.padding(start = 5.dp),
            style = TextStyle(color = ThemeColors.whiteColor, fontSize = 18.sp)
        )
    }
}

/**
 * Draws one avatar slot; the selected slot grows from 48dp to 78dp and gets a 3dp purple circular
 * border.
 */
@Composable
fun AvatarGridItem(
    column: Int, currentAvatarIndex: MutableState<Int>,
    data: Map<String, Any?>, onAddAvatar: () -> Unit
) {
    val size = if (column == currentAvatarIndex.value) 78.dp else 48.dp
    Box(
        modifier = Modifier.size(size), contentAlignment = Alignment.Center
    ) {
        // When type is 2, url is cast to Int and passed unchanged to the image loader; any other
        // type treats url as a file path wrapped in File. A missing url, or one of the other type,
        // makes the cast throw.
        val model = if (data["type"] == 2) {
            data["url"] as Int
        } else {
            File(data["url"] as String)
        }
        val modifier = Modifier
            .size(size)
            .clip(CircleShape)
        val finalModifier = if (column == currentAvatarIndex.value) {
            modifier.border(
                width = 3.dp,
                color = Color(0xFF611DEE),
                shape = CircleShape
            )
        } else {
            modifier
        }.clickableNoRipple {
            // A tap on an unselected slot selects it. A tap on the already selected slot 4 opens
            // the add-avatar flow instead, so the last slot can still lead to adding a photo once
            // it is filled. Taps on a selected slot 0 to 3 do nothing.
            if (column != currentAvatarIndex.value)
                currentAvatarIndex.value = column
            else if (column == 4)
                onAddAvatar()
        }

        // The clip, border and click modifiers sit on the image itself, so the tap area is the
        // visible circle at its current size.
        OkImage(
            data = model, contentScale = ContentScale.Crop, contentDescription = "splash",
            modifier = finalModifier,
        )
    }
}

/**
 * Draws a single-line nickname input on a 45dp rounded background next to a decorative edit icon;
 * edits go straight into nickName.
 */
@Composable
fun NickNameField(nickName: MutableState<String>) {
    val modifier = Modifier
        .height(45.dp)
        .background(
            ThemeColors.linkAlias,
            shape = RoundedCornerShape(22.5.dp)
        )
        .padding(start = 24.dp, top = 0.dp, end = 19.dp, bottom = 0.dp)
    val contentAlignment = Alignment.Center

    Box(
        modifier = modifier, contentAlignment = contentAlignment
    ) {
        val verticalAlignment = Alignment.CenterVertically
        val horizontalArrangement = Arrangement.Start
        Row(
            verticalAlignment = verticalAlignment, horizontalArrangement = horizontalArrangement
        ) {
            // Input longer than 20 characters is cut to its first 20 and a toast is shown; for
            // example, pasting 25 characters keeps characters 0 to 19. Shorter input, including an
            // empty string, is stored unchanged.
            BasicTextField(
                value = nickName.value,
                onValueChange = { value ->
                    if (value.length > 20) {
                        // 0..19 is an inclusive range, so exactly 20 characters are kept.
                        nickName.value = value.substring(0..19)
                        ToastHelper.showToast(R.string.nick_name_length_limit)
                    } else {
                        nickName.value = value
                    }
                },
                textStyle = TextStyle(
                    color = ThemeColors.whiteColor,
                    fontSize = 18.sp
                ),
                singleLine = true,
                cursorBrush = SolidColor(Color.White),
                modifier = Modifier.weight(1f)
            )
            Image(
                painter = painterResource(R.drawable.ic_edit),
                contentDescription = "edit",
                modifier = Modifier.size(19.dp)
            )
        }
    }
}

/**
 * Screen entry point; Hilt supplies the view model unless a caller passes one.
 */
@Composable
fun RegisterPage(model: RegisterViewModel = hiltViewModel()) {
    // Read on each recomposition and passed to ChooseAvatar unchanged.
    val avatarList = model.avatarList()
    // remember keeps this flag across recompositions of this screen.
    val showPhotoSourceDialog = remember {
        mutableStateOf(false)
    }
    // The bottom bar sits outside the scrolling column, so the enter button stays visible while
    // the form scrolls. isEnterDisabled sets both the half-transparent text and the secondary
    // style, while onClick calls submit in either state. In the column, the Scaffold padding is
    // applied before verticalScroll, and the 16dp and IME padding after it, so the keyboard inset
    // becomes scrollable space.
    Scaffold(
        topBar = { AppBar(title = "") },
        bottomBar = {
            val textColor = if (model.isEnterDisabled())
                ThemeColors.whiteColor.copy(alpha = 0.5f) else
                ThemeColors.whiteColor.copy(alpha = 1f)
            Box(
                modifier = Modifier
                    .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 32.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
                content = {
                    AppTextButton(
                        text = stringResource(id = R.string.enter),
                        onClick = { model.submit() },
                        width = 255,
                        height = 48,
                        color = textColor,
                        buttonStyle = if (model.isEnterDisabled()) ButtonStyle.secondary else ButtonStyle.primary
                    )
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding(), bottom = paddingValues.calculateBottomPadding())
                .fillMaxWidth()
                .verticalScroll(
                    rememberScrollState()
                )
                .padding(16.dp)
                .imePadding(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // showPhotoSourceDialog is shared with the avatar row. Setting it to true from an add-avatar
            // tap is what triggers the picker. Picked and captured images are reported to the view
            // model separately.
            CheckCameraAlbumPermission(
                showPhotoSourceDialog,
                onAlbumResult = { model.onImagePicked(it) },
                onCameraResult = { model.onImageCaptured(it) }
            )
            Text(
                stringResource(id = R.string.person_your_avatar),
                modifier = Modifier.padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 15.dp),
                style = ThemeColors.titleSmallStyle
            )
            // The add-avatar callback only sets the shared flag to true.
            ChooseAvatar(avatarList, model.currentAvatarIndex(), onAddAvatar = { showPhotoSourceDialog.value = true })
            Text(
                stringResource(id = R.string.person_your_name),
                modifier = Modifier.padding(start = 0.dp, top = 15.dp, end = 0.dp, bottom = 15.dp),
                style = ThemeColors.titleSmallStyle
            )
            // NickNameField, BirthdayField and ChooseGender each receive a MutableState owned by
            // the view model, so their edits reach it directly.
            NickNameField(model.nickName())
            Text(
                stringResource(id = R.string.person_your_birthday),
                modifier = Modifier.padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 15.dp),
                style = ThemeColors.titleSmallStyle
            )
            BirthdayField(model.birthday())
            Text(
                stringResource(id = R.string.person_your_gender),
                modifier = Modifier.padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 15.dp),
                style = ThemeColors.titleSmallStyle
            )
            // The gender row is the last field in the scrolling column.
            ChooseGender(model.gender())
        }
    }
}
