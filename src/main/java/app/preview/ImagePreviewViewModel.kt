/*
 * Parses the saved-state "args" JSON into a map and exposes the start page index and image list
 * the preview page shows.
 */
package app.preview

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.GsonUtils

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class ImagePreviewViewModel @Inject constructor(
    stateHandle: SavedStateHandle,
) : ViewModel() {
    private val argsJson = stateHandle.get<String>("args")

    private val args = GsonUtils.fromJson(argsJson, Map::class.java) as Map<String, Any>

    // Gson reads JSON numbers as Double
    val index = args["index"].toString().toDouble().toInt()

    /**
     * Elements are left untyped; the page renders each via toString.
     */
    val images = args["images"] as List<*>
    private val showIndicator = args["showIndicator"] as Boolean
}
