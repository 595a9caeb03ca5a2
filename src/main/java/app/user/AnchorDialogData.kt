/*
 * A plain immutable pair of two boolean flags.
 */
package app.user

data class AnchorDialogData(val levelOne: Boolean, val levelTwo: Boolean)
