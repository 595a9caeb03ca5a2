/*
 * Callback that takes an index and a string and ignores both.
 */
package com.lanrezo.ui.pages.dialog.home

object IgnoreSelectionAction : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
    }
}
