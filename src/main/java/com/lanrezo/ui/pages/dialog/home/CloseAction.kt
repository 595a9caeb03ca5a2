/*
 * Dismisses the new-user discount dialog through HomeDialogManager when used as a callback.
 */
package com.lanrezo.ui.pages.dialog.home

import app.dialog.migrate.HomeDialogManager

object CloseAction : () -> Unit {
    override fun invoke() {
        HomeDialogManager.dismissNewUserDiscount()
    }
}
