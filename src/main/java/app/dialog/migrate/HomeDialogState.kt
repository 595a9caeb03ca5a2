/*
 * Snapshot of the queued dialogs plus the type shown now, if any.
 */
package app.dialog.migrate

data class HomeDialogState(
    val dialogMap: MutableMap<DialogType, HomeDialogModel>,
    val homeDialogType: DialogType? = null
)
