/*
 * Pairs a dialog type with the payload its dialog displays.
 */
package app.dialog.migrate

data class HomeDialogModel(val type: DialogType?, val param: Any?)
