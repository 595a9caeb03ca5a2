/*
 * Backs the profile edit screen: it uploads and deletes gallery photos and saves the profile
 * fields held in editState, which comes from the PhoneOptionViewModel base. Each action runs in
 * viewModelScope and shows the loading overlay first. It hides the overlay on success, on early
 * return and in both catch branches; ApiException and other exceptions go to separate error
 * displays. After a media change, the new list is written to both editState and UserManager so the
 * screen and the stored user stay in step.
 */
package com.lanrezo.ui.pages.edit

import app.support.AppLogger

import android.net.Uri
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.route.Navigator
import app.support.FileUploader
import app.support.TextEllipsis
import app.support.ToastHelper
import app.user.LoadingController
import app.user.UserManager
import apierror.ApiErrorUtil
import apierror.ApiException
import com.blankj.utilcode.util.UriUtils
import com.lanrezo.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class EditViewModel @Inject constructor() : PhoneOptionViewModel() {
    init {
        AppLogger.info("Get user nickName: ${editState.value.nicknameState.value} birthday: ${editState.value.birthdayState.value} about: ${editState.value.aboutState.value}")
        AppLogger.info("state.userInfo?.getAvailableAvatarUrl()::${UserManager.userInfo()?.getAvailableAvatarUrl() ?: ""}")
    }

    /**
     * Converts the picked Uri to a file and uploads it, then registers the uploaded filename with
     * actionType 1 as a photo. The list the server returns replaces the local list rather than
     * being appended to it.
     */
    fun uploadMedia(uri: Uri) {
        viewModelScope.launch {
            try {
                LoadingController.show()

                val file = UriUtils.uri2File(uri)
                val mediaSection = FileUploader.upload(file)

                val map = mapOf(
                    "actionType" to 1,
                    "mediaPath" to mediaSection.filename,
                    "mediaType" to "photo"
                )

                val mediaList = ApiService.apiService.updateMedia(data = map)
                editState.update { it.copy(userInfo = editState.value.userInfo?.copy(mediaList = mediaList)) }
                UserManager.setUserInfo(UserManager.userInfo()?.copy(mediaList = mediaList))
                LoadingController.hide()
            } catch (throwable: ApiException) {
                LoadingController.hide()
                ApiErrorUtil.showApiError(throwable)
            } catch (throwable: Exception) {
                LoadingController.hide()
                ApiErrorUtil.showGenericError(throwable)
            }
        }
    }

    /**
     * The index must be within the current mediaList. An out-of-range index makes get throw, and
     * that lands in the generic error branch before any request is sent.
     */
    fun deleteMedia(index: Int) {
        //更新状态
        viewModelScope.launch {
            try {
                LoadingController.show()

                val deleteMediaId = editState.value.userInfo?.mediaList?.get(index)?.mediaId

                // actionType 3 asks the server to delete by id, and 0 is sent when no id can be
                // read.
                ApiService.apiService.updateMedia(
                    data = mapOf(
                        "actionType" to 3,
                        "deleteMediaId" to (editState.value.userInfo?.mediaList?.get(index)?.mediaId
                            ?: 0)
                    )
                )

                // The local list is filtered by mediaId rather than by index, so every entry with
                // that id is removed. When userInfo or its mediaList is null, the result stays
                // null and that null is stored.
                val mediaList =
                    editState.value.userInfo?.mediaList?.toMutableList().apply {
                        this?.removeAll {
                            it.mediaId == deleteMediaId
                        }
                    }

                editState.update { it.copy(userInfo = it.userInfo?.copy(mediaList = mediaList)) }
                UserManager.setUserInfo(UserManager.userInfo()?.copy(mediaList = mediaList))
                LoadingController.hide()
            } catch (throwable: ApiException) {
                LoadingController.hide()
                ApiErrorUtil.showApiError(throwable)
            } catch (throwable: Exception) {
                LoadingController.hide()
                ApiErrorUtil.showGenericError(throwable)
            }
        }
    }

    fun openMediaTab() {
        setBusyState(1)
    }

    fun saveUserInfo() {
        // Bails out with only a toast before any loading or network work when isInputIncomplete
        // reports missing fields.
        if (isInputIncomplete()) {
            ToastHelper.showToast(R.string.please_input_info_completely)
            return
        }
        viewModelScope.launch {
            try {
                LoadingController.show()
                val uploadAvatar = avatarHandle({}, {})
                // The save is abandoned if an avatar Uri was picked but avatarHandle returned
                // nothing or an empty mediaUrl. When no avatar was picked, this check passes
                // whatever uploadAvatar holds.
                if (mutableState.value.avatarUri != null && (uploadAvatar == null || uploadAvatar.mediaUrl.isEmpty())) {
                    LoadingController.hide()
                    return@launch
                }
                // gender falls back to 1 and country to an empty string when userInfo is null.
                // Nickname and country are shortened by TextEllipsis before sending.
                val map = mapOf(
                    Pair(
                        "nickname",
                        TextEllipsis.truncate(editState.value.nicknameState.value)
                    ),
                    Pair("gender", editState.value.userInfo?.gender ?: 1),
                    Pair("birthday", editState.value.birthdayState.value),
                    Pair(
                        "country",
                        TextEllipsis.truncateShort(editState.value.userInfo?.country ?: "")
                    ),
                    Pair("about", editState.value.aboutState.value)
                )

                val userInfo =
                    ApiService.apiService.saveUserInfo(data = map)
                // A null response is turned into an ApiException so it reaches the same API error
                // display.
                if (userInfo == null) {
                    throw ApiException("Save info error.")
                } else {
                    AppLogger.debug("update user info result :$userInfo")
                    LoadingController.hide()
                    // The stored profile is updated from the local editState, not from the
                    // userInfo the server returned.
                    UserManager.updateProfile(editState.value)
                    ToastHelper.showToast(R.string.edit_successfully)
                    Navigator.navigateHome()
                }
            } catch (exception: ApiException) {
                LoadingController.hide()
                ApiErrorUtil.showApiError(exception)
            } catch (exception: Exception) {
                LoadingController.hide()
                ApiErrorUtil.showGenericError(exception)
            }
        }
    }
}
