/*
 * The three visual variants a button can be drawn in.
 */
package ui.theme

enum class ButtonStyle { primary, secondary, third }
