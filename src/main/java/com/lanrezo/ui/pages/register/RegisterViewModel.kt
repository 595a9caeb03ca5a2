/*
 * Collects the first profile after sign-up and submits it. The avatar list holds four built-in
 * images plus at most one picked or captured file in slot 4, and avatarIndex selects which one is
 * sent. submit turns the choice into a file, uploads it, sets the avatar from the upload's
 * filename, and saves nickname, gender and birthday. It then refreshes the local user and clears
 * navigation to Home.
 */
package com.lanrezo.ui.pages.register

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import apierror.ApiErrorUtil
import app.api.ApiService
import app.route.Navigator
import app.route.Route
import app.support.FileUploader
import app.support.ToastHelper
import app.user.LoadingController
import app.user.UserManager
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.lanrezo.R
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch

/** First profile after sign-up: avatar (a default or a picked one in slot 4), nickname, birthday, gender. */
@HiltViewModel
class RegisterViewModel @Inject constructor() : RegisterBaseViewModel() {
    // type 2: "url" is a drawable id; type 1: "url" is a file path
    private val avatars = mutableStateListOf<Map<String, Any>>().apply {
        // The four built-ins fill indices 0 to 3, each with type 2.
        listOf(R.mipmap.ic_default_avatar_1, R.mipmap.ic_default_avatar_2, R.mipmap.ic_default_avatar_3, R.mipmap.ic_default_avatar_4)
            .forEach { add(mapOf("type" to 2, "url" to it)) }
    }
    /**
     * Starts on the first built-in avatar.
     */
    private val avatarIndex = mutableStateOf(0)
    /**
     * 0 means no gender has been chosen yet, which keeps entry disabled.
     */
    private val gender = mutableStateOf(0)

    fun avatarList(): List<Map<String, Any>> = avatars
    fun currentAvatarIndex() = avatarIndex
    fun nickName() = editState.value.nicknameState
    fun birthday() = editState.value.birthdayState
    fun gender() = gender
    /**
     * For example, a filled nickname and birthday with gender 0 is still disabled.
     */
    fun isEnterDisabled(): Boolean = isInputIncomplete() || gender.value == 0

    fun onImagePicked(uri: Uri) = setPickedAvatar(uri)
    fun onImageCaptured(uri: Uri) = setPickedAvatar(uri)

    private fun setPickedAvatar(uri: Uri) {
        // A uri that does not resolve to a file is ignored, leaving the list and selection
        // unchanged.
        val path = UriUtils.uri2File(uri)?.path ?: return
        val item = mapOf("type" to 1, "url" to path)
        // The first pick is appended at index 4 and later picks replace it, so the list never
        // holds more than five entries.
        if (avatars.size < 5) avatars.add(item) else avatars[4] = item
        avatarIndex.value = 4
    }

    fun submit() {
        // Incomplete input shows a toast and sends nothing.
        if (isEnterDisabled()) {
            ToastHelper.showToast(R.string.please_input_info_completely)
            return
        }
        viewModelScope.launch {
            try {
                LoadingController.show()
                val item = avatars[avatarIndex.value]
                // A built-in avatar is decoded from its drawable and written as avatar.png in the
                // cache directory, replacing any earlier copy. A picked avatar is uploaded
                // straight from its path.
                val file = if (item["type"] == 2) {
                    File(Utils.getApp().cacheDir, "avatar.png").also {
                        ImageUtils.save(ImageUtils.getBitmap(item["url"] as Int), it, Bitmap.CompressFormat.PNG)
                    }
                } else File(item["url"] as String)
                val uploaded = FileUploader.upload(file)
                // The server's reply to the uploaded filename becomes the local avatar.
                UserManager.updateAvatar(ApiService.apiService.updateAvatar(data = mapOf("avatarPath" to uploaded.filename)))
                ApiService.apiService.saveUserInfo(
                    data = mapOf(
                        "nickname" to nickName().value,
                        "gender" to gender.value,
                        "birthday" to birthday().value
                    )
                )
                // The local profile is updated, then fetched again from the server, and only then
                // is the first-register flag cleared.
                UserManager.updateProfile(editState.value)
                UserManager.fetchUserInfo()
                UserManager.setFirstRegister(false)
                // Hidden before navigating. The catch hides it as well, since there is no finally
                // block.
                LoadingController.hide()
                // Clearing the navigation stack means Back cannot return to registration.
                Navigator.navigateClearAll(Route.Home.route)
            } catch (e: Exception) {
                LoadingController.hide()
                ApiErrorUtil.showError(e)
            }
        }
    }
}
