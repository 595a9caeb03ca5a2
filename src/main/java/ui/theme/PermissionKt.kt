/*
 * Wraps camera, album, microphone and a combined audio-and-camera permission set in Compose
 * helpers that each return a plain lambda to call later, from a click for example. Each helper
 * must run during composition: it remembers Accompanist permission state and flags that show its
 * dialogs, and may register an activity-result launcher. Calling the returned lambda checks the
 * current grant state. It then runs the action, shows a rationale dialog whose closing starts the
 * request, or requests directly. The request callback either continues the action or raises a
 * dialog whose closing opens the app details settings. CheckCameraAlbumPermission combines the
 * camera and album helpers behind a two-item bottom dialog.
 */
@file:OptIn(ExperimentalPermissionsApi::class)

package ui.theme

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import com.lanrezo.R
import app.user.UserStateManager
import storage.PreferenceStore
import app.support.DateFormatter

/**
 * 相机 相册
 * @param isShowTakePictureDialog MutableState<Boolean>
 * @param onCameraResult 拍照返回的 Uri
 * @param onAlbumResult 相册选择返回的 Uri
 */
@Composable
fun CheckCameraAlbumPermission(
    isShowTakePictureDialog: MutableState<Boolean>,
    onCameraResult: (Uri) -> Unit,
    onAlbumResult: (Uri) -> Unit,
) {
    // Both helpers are built up front because they remember state and register launchers, which is
    // only allowed during composition. The chosen lambda is invoked later, from the dialog
    // callback.
    val anyTakePhoto = checkCameraPermission(onCameraResult)
    val anySelectAlbum = checkAlbumPermission(onAlbumResult)
    val items = listOf(
        stringResource(R.string.take_picture),
        stringResource(R.string.select_from_album)
    )
    // The picked string is mapped back to its position in items: 0 takes a picture and 1 opens the
    // album. A string not in the list gives -1 and does nothing. The dialog flag is cleared before
    // either action starts.
    BottomDialog(itemList = items, onDismiss = { isShowTakePictureDialog.value = false }, onConfirm = {
        isShowTakePictureDialog.value = false
        when (items.indexOf(it)) {
            0 -> anyTakePhoto.invoke()
            1 -> anySelectAlbum.invoke()
        }
    }, visible = isShowTakePictureDialog)
}

/** The settings / rationale dialog: dismiss runs on every close, sure first on confirm. */
@Composable
private fun showConfirmDialog(title: String, message: String, dismiss: () -> Unit, sure: () -> Unit = {}, isShow: MutableState<Boolean>, sureString: String) =
    ConfirmDialog(title, message, onDismiss = dismiss, onCancel = dismiss, onConfirm = { sure(); dismiss() }, visible = isShow, confirmText = sureString)

/**
 * Inserts a new JPEG row into shared external images and returns its content Uri. If the resolver
 * returns null, Uri.EMPTY stands in, so callers can test for it instead of handling null.
 */
private fun createImageUri(context: Context): Uri = context.contentResolver.insert(
    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
    ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${DateFormatter.now()}.jpg")
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    }
) ?: Uri.EMPTY

/**
 * Each call inserts a fresh row and overwrites EXTRA_OUTPUT on the shared intent. The result
 * callback's fallback and its cleanup read the same uri value.
 */
private fun prepareImageUri(context: Context, uri: MutableState<Uri>, intent: Intent) {
    uri.value = createImageUri(context)
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri.value)
}

/**
 * 需要 相机 存储读写 录音权限
 * @param onGant Function1<Boolean, Unit>
 * @return () -> Unit
 */
@Composable
fun checkAgroPermission(onGant: (Boolean) -> Unit): () -> Unit {
    val permanentlyDenied = remember { mutableStateOf(false) }
    val permanentlyDeniedMsg = stringResource(R.string.permission_denied_forever_message)
    // Below Android 13 the set adds both external storage permissions to audio and camera. From
    // Android 13 on, only audio and camera are requested.
    val requestedPermissions = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> listOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )

        else -> listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }
    // The callback gets a map of permission to granted. For example, on API 30, a result with
    // CAMERA false fails both version checks and falls to the else branch.
    val multiplePermissionsState = rememberMultiplePermissionsState(requestedPermissions, { permissions ->
        when {
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permissions[Manifest.permission.RECORD_AUDIO] == true && permissions[Manifest.permission.CAMERA] == true && permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] == true && permissions[Manifest.permission.READ_EXTERNAL_STORAGE] == true) -> {
                onGant.invoke(true)
            }

            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permissions[Manifest.permission.RECORD_AUDIO] == true && permissions[Manifest.permission.CAMERA] == true) -> {
                onGant.invoke(true)
            }

            else -> {
                // The flag is false until the user confirms the settings dialog below. Until then
                // a denial raises that dialog. Once the flag is set, a denial reports false at
                // once.
                val isFilterDenied = PreferenceStore.getBoolean("AGRO_PERMISSION_DENY", false)
                if (isFilterDenied.not()) {
                    permanentlyDenied.value = true
                } else {
                    onGant.invoke(false)
                }
            }
        }
    })
    // Confirming stores the deny flag, reports false and then opens app settings. Cancelling or
    // dismissing only opens app settings, because showConfirmDialog runs dismiss on every close.
    showConfirmDialog(
        stringResource(R.string.permission_rationale_title),
        permanentlyDeniedMsg,
        dismiss = AgroRationaleAction,
        sure = {
            PreferenceStore.putBoolean("AGRO_PERMISSION_DENY", true)
            onGant.invoke(false)
        },
        isShow = permanentlyDenied,
        sureString = stringResource(R.string.setting)
    )
    // The lambda reads the remembered state each time it is called, so it sees grants made after
    // composition.
    return { checkMultiplePermissions(onGant, multiplePermissionsState) }
}

/**
 * Order matters here. Existing grants win over the stored deny flag, and only when neither applies
 * is the system request launched.
 */
private fun checkMultiplePermissions(onGant: (Boolean) -> Unit, multiplePermissionsState: MultiplePermissionsState) {
    // When UserStateManager.isReviewPackage() is true, the callback gets true with no check or
    // request. The return just ends the function with the Unit result.
    if (UserStateManager.isReviewPackage()) return onGant.invoke(true)
    //时候拒绝过 是的话 直接返回false
    val isDenied = PreferenceStore.getBoolean("AGRO_PERMISSION_DENY", false)
    when {
        multiplePermissionsState.allPermissionsGranted -> {
            onGant.invoke(true)
        }
        isDenied -> {
            onGant.invoke(false)
        }
        else -> {
            multiplePermissionsState.launchMultiplePermissionRequest()
        }
    }
}

/**
 * 检查相册权限
 * @param onAlbumResult Function1<Uri, Unit>
 * @return () -> Unit
 */
@Composable
fun checkAlbumPermission(onAlbumResult: (Uri) -> Unit): () -> Unit {
    // The picker intent asks for any image type. The same intent object is reused for every
    // launch.
    val takePhotoIntent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
    val takeAlbumLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {//返回码
                // Only a successful result that carries a data Uri reaches onAlbumResult. A cancel
                // or an empty result is dropped without a callback.
                result.data?.data?.let {//返回内容：
                    onAlbumResult.invoke(it)
                }
            }
        }
    val externalStorageRequiredDesc = stringResource(R.string.permission_rationale_message)
    val externalStorageDeniedForeverDesc =
        stringResource(R.string.permission_denied_forever_message)
    val permanentlyDeniedState = remember { mutableStateOf(false) }
    val requestPermissionRationaleState = remember { mutableStateOf(false) }
    // Below Android 13 the album needs READ_EXTERNAL_STORAGE. From Android 13 it needs
    // READ_MEDIA_IMAGES.
    val requestedPermission =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_EXTERNAL_STORAGE else Manifest.permission.READ_MEDIA_IMAGES
    val requestPermissionState =
        rememberPermissionState(
            permission = requestedPermission,
            onPermissionResult = {
                if (it) {
                    takeAlbumLauncher.launch(takePhotoIntent)
                } else {
                    permanentlyDeniedState.value = true
                }
            })
    // This dialog has no sure action, so every way of closing it just opens app settings.
    showConfirmDialog(
        stringResource(R.string.permission_rationale_title),
        externalStorageDeniedForeverDesc,
        dismiss = AlbumRationaleAction,
        isShow = permanentlyDeniedState,
        sureString = stringResource(R.string.setting)
    )
    // This dialog explains the need for the permission. Closing it in any way launches the system
    // request, and the result then goes to the callback above.
    showConfirmDialog(
        stringResource(R.string.permission_rationale_title),
        externalStorageRequiredDesc,
        dismiss = {
            requestPermissionState.launchPermissionRequest()
        },
        isShow = requestPermissionRationaleState,
        sureString = stringResource(R.string.ok)
    )
    return { launchIfPermitted(requestPermissionState, takeAlbumLauncher, takePhotoIntent, requestPermissionRationaleState) }
}

private fun launchIfPermitted(
    requestPermissionState: PermissionState,
    takeAlbumLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    takePhotoIntent: Intent,
    requestPermissionRationaleState: MutableState<Boolean>,
) {
    // A grant opens the picker. If the system advises a rationale, the explanation dialog is shown
    // first. Otherwise the request is launched directly, and a denial lands in the
    // onPermissionResult callback.
    when {
        requestPermissionState.status.isGranted -> {
            takeAlbumLauncher.launch(takePhotoIntent)
        }
        requestPermissionState.status.shouldShowRationale -> requestPermissionRationaleState.value = true
        else -> requestPermissionState.launchPermissionRequest()
    }
}

/**
 * 检查相机权限
 * @param onCameraResult Function1<Uri, Unit>
 * @return () -> Unit
 */
@Composable
fun checkCameraPermission(onCameraResult: (Uri) -> Unit): () -> Unit {
    val context = LocalContext.current
    // A new output Uri is created just before each camera launch. The intent and the fallback in
    // the result callback both read the same value.
    val uri = rememberSaveable { mutableStateOf(Uri.EMPTY) }
    val takePhotoLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {//返回码
                // Some camera apps return no data Uri when EXTRA_OUTPUT was given. In that case
                // the pre-created uri is reported instead.
                result.data?.data?.let {//返回内容：
                    onCameraResult.invoke(it)
                } ?: onCameraResult.invoke(uri.value)
            } else if (uri.value != Uri.EMPTY) {
                // On cancel or failure, the row inserted before launch is deleted so no empty
                // image entry stays behind. Uri.EMPTY means no row was created.
                context.contentResolver.delete(uri.value, null, null)
            }
        }
    // This intent launches the camera capture. FLAG_GRANT_WRITE_URI_PERMISSION
    // lets the camera app write to uri.
    val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
        addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }
    val permanentlyDeniedState = remember { mutableStateOf(false) }
    val requestPermissionRationaleState = remember { mutableStateOf(false) }
    val externalStorageDeniedForeverDesc =
        stringResource(R.string.permission_denied_forever_message)
    val externalStorageRequiredDesc = stringResource(R.string.permission_rationale_message)
    // Below Android 13 this asks for camera plus write storage. From Android 13 it asks for the
    // camera alone. Any denial shows the settings dialog.
    val multiplePermissionsState = rememberMultiplePermissionsState(
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) listOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) else listOf(Manifest.permission.CAMERA)
        , { permissions ->
        when {
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permissions[Manifest.permission.CAMERA] == true && permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] == true) -> {
                // A fresh output row is created before launching, so EXTRA_OUTPUT on the reused
                // intent points at it.
                prepareImageUri(context, uri, takePhotoIntent)
                takePhotoLauncher.launch(takePhotoIntent)
            }

            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permissions[Manifest.permission.CAMERA] == true) -> {
                prepareImageUri(context, uri, takePhotoIntent)
                takePhotoLauncher.launch(takePhotoIntent)
            }

            else -> {
                permanentlyDeniedState.value = true
            }
        }
    })
    showConfirmDialog(
        stringResource(R.string.permission_rationale_title),
        externalStorageDeniedForeverDesc,
        dismiss = CameraRationaleAction,
        isShow = permanentlyDeniedState,
        sureString = stringResource(R.string.setting)
    )
    showConfirmDialog(
        stringResource(R.string.permission_rationale_title),
        externalStorageRequiredDesc,
        dismiss = {
            multiplePermissionsState.launchMultiplePermissionRequest()
        },
        isShow = requestPermissionRationaleState,
        sureString = stringResource(R.string.ok)
    )
    return {
        // The row is created here only when the launch will happen at once. When a request is
        // needed, the permission callback creates it after the grant. This keeps a row from being
        // inserted when permission is then denied.
        if (multiplePermissionsState.allPermissionsGranted) prepareImageUri(context, uri, takePhotoIntent)
        launchIfMultiplePermitted(multiplePermissionsState, takePhotoLauncher, takePhotoIntent, requestPermissionRationaleState)
    }
}

/**
 * This function relies on the caller having already set EXTRA_OUTPUT when all permissions are
 * granted.
 */
private fun launchIfMultiplePermitted(
    multiplePermissionsState: MultiplePermissionsState,
    takePhotoLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    takePhotoIntent: Intent,
    requestPermissionRationaleState: MutableState<Boolean>,
) {
    when {
        multiplePermissionsState.allPermissionsGranted -> {
            takePhotoLauncher.launch(takePhotoIntent)
        }
        multiplePermissionsState.shouldShowRationale -> {
            requestPermissionRationaleState.value = true
        }
        else -> multiplePermissionsState.launchMultiplePermissionRequest()
    }
}

/**
 * 检查录音权限
 * @param onGant Function0<Unit>
 * @return () -> Unit
 */
@Composable
fun checkMicroPermission(
    onGant: () -> Unit,
): () -> Unit {
    val permanentlyDenied = remember { mutableStateOf(false) }
    val requestPermission = remember { mutableStateOf(false) }
    val permanentlyDeniedMsg = stringResource(R.string.permission_denied_forever_message)
    val externalStorageRequiredDesc = stringResource(R.string.permission_rationale_message)
    val multiplePermissionsState =
        rememberMultiplePermissionsState(if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) listOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) else listOf(
            Manifest.permission.RECORD_AUDIO))
        { permissions ->
            when {
                (permissions[Manifest.permission.RECORD_AUDIO] == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permissions[Manifest.permission.RECORD_AUDIO] == true && permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] == true && permissions[Manifest.permission.READ_EXTERNAL_STORAGE] == true) -> {
                    onGant.invoke()
                }
                else -> {
                    permanentlyDenied.value = true
                }
            }
        }
    // As with the camera and album helpers, every close of this dialog opens app settings.
    showConfirmDialog(
        stringResource(R.string.permission_rationale_title),
        permanentlyDeniedMsg,
        dismiss = MicroRationaleAction,
        isShow = permanentlyDenied,
        sureString = stringResource(R.string.setting)
    )
    showConfirmDialog(
        stringResource(R.string.permission_rationale_title),
        externalStorageRequiredDesc,
        dismiss = { multiplePermissionsState.launchMultiplePermissionRequest() },
        isShow = requestPermission,
        sureString = stringResource(R.string.ok)
    )
    return { runIfMicPermitted(multiplePermissionsState, onGant, requestPermission) }
}

/**
 * Grants run onGant. A rationale shows the explanation dialog, whose close requests the
 * permissions. Otherwise they are requested directly.
 */
private fun runIfMicPermitted(multiplePermissionsState: MultiplePermissionsState, onGant: () -> Unit, requestPermission: MutableState<Boolean>) {
    when {
        multiplePermissionsState.allPermissionsGranted -> {
            onGant.invoke()
        }

        multiplePermissionsState.shouldShowRationale -> {
            requestPermission.value = true
        }

        else -> {
            multiplePermissionsState.launchMultiplePermissionRequest()
        }
    }
}
