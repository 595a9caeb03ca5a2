package sheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import app.bottomsheet.DialogHost

// Host of a page's bottom sheet: shows the sheet put in `content` over the whole page until it is dismissed.
object BottomSheetHostState {
    val content = mutableStateOf<(@Composable () -> Unit)?>(null)
}

@Composable
fun BottomSheetHost(onDismiss: () -> Unit) {
    val sheet = BottomSheetHostState.content.value ?: return
    DialogHost(onDismissRequest = { BottomSheetHostState.content.value = null; onDismiss() }) { sheet() }
}
