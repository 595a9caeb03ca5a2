/*
 * Holds the avatar image picked on an edit screen and can upload it at once. addUserMedia either
 * stages the picked Uri in the state flow or, when a commit is asked for, stages it and runs
 * avatarHandle in viewModelScope. While busyState is non-zero, the call goes to a callback
 * instead. avatarHandle reads the Uri back from the state, compresses it into a cache file,
 * uploads it, sends the returned filename to the avatar endpoint and passes the response to
 * UserManager.
 */
package com.lanrezo.ui.pages.edit

import android.net.Uri
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import apierror.ApiErrorUtil
import apierror.ApiException
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.lanrezo.R
import com.lanrezo.data.models.AvatarResp
import com.lanrezo.ui.pages.register.RegisterBaseViewModel
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.destination
import id.zelory.compressor.constraint.quality
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.support.DateFormatter
import app.support.FileUploader
import app.support.ToastHelper
import ui.pages.edit.PhoneOptionState
import app.user.LoadingController
import app.user.UserManager

@HiltViewModel
open class PhoneOptionViewModel @Inject constructor() : RegisterBaseViewModel() {
    // While non-zero, addUserMedia only calls onAddUserMedia and leaves the state untouched
    private var busyState = 0

    /**
     * Public and mutated in place; state is the same flow typed read-only, not a separate copy.
     */
    val mutableState = MutableStateFlow(PhoneOptionState())
    val state: StateFlow<PhoneOptionState> = mutableState

    fun resetBusyState() {
        this.busyState = 0
    }

    fun setBusyState(state: Int) {
        this.busyState = state
    }

    fun addUserMedia(uri: Uri, onAddUserMedia: () -> Unit, needsCommit: Boolean) {
        if (busyState == 0) {
            if (needsCommit) {
                viewModelScope.launch {
                    // The Uri is stored first because avatarHandle reads it from
                    // mutableState.value; the error callback resets it to null so a failed upload
                    // leaves no staged image.
                    mutableState.update {
                        it.copy(avatarUri = uri)
                    }
                    avatarHandle({
                        ToastHelper.showToast(R.string.success)
                    }, {
                        mutableState.update {
                            it.copy(avatarUri = null)
                        }
                    }, true)
                }
            } else {
                // Only staged here; nothing is uploaded until avatarHandle is called later.
                this.mutableState.update {
                    it.copy(avatarUri = uri)
                }
            }
        } else {
            onAddUserMedia()
        }
    }

    /**
     * Returns the AvatarResp on success and null otherwise: no staged Uri, an unresolved
     * compressed file, a null endpoint result, or a caught exception. Each failure after the Uri
     * check shows an error and calls onError; the no-Uri return calls neither callback. When
     * showLoading is true, each of these exits hides the loader shown here.
     */
    suspend fun avatarHandle(onSuccess: () -> Unit, onError: () -> Unit, showLoading: Boolean = false): AvatarResp? {
        try {
            if (showLoading) {
                LoadingController.show()
            }
            val stateValue = mutableState.value
            if (stateValue.avatarUri == null) {
                if (showLoading) {
                    LoadingController.hide()
                }
                return null
            }
            stateValue.avatarUri?.let { targetUri ->
                val file = UriUtils.uri2File(targetUri).path
                val outputFile = Compressor.compress(Utils.getApp(), File(file)) {
                    // Compressor quality runs from 0 to 100; the output goes to a cache-dir file
                    // named by DateFormatter.now().
                    quality(70)
                    destination(File(Utils.getApp().cacheDir, DateFormatter.now()))
                }
                val compressedFile = FileUtils.getFileByPath(outputFile.absolutePath)
                if (compressedFile != null) {
                    val fileResponse = FileUploader.upload(compressedFile)
                    // Only the uploaded filename is sent, under the avatarPath key; the image
                    // bytes went through FileUploader.
                    val result = ApiService.apiService.updateAvatar(data = mapOf("avatarPath" to fileResponse.filename))
                    if (result != null) {
                        UserManager.updateAvatar(result)
                        onSuccess()
                        if (showLoading) {
                            LoadingController.hide()
                        }
                        return result
                    } else {
                        ApiErrorUtil.showDefaultError()
                        onError()
                        if (showLoading) {
                            LoadingController.hide()
                        }
                    }
                } else {
                    ApiErrorUtil.showDefaultError()
                    onError()
                    if (showLoading) {
                        LoadingController.hide()
                    }
                }
            }
        } catch (e: ApiException) {
            ApiErrorUtil.showApiError(e)
            if (showLoading) {
                LoadingController.hide()
            }
            onError()
        } catch (e: Exception) {
            ApiErrorUtil.showError(e)
            if (showLoading) {
                LoadingController.hide()
            }
            onError()
        }

        return null
    }
}
