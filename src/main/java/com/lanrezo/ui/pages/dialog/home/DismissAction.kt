/*
 * Callback object that dismisses the new-user discount through HomeDialogManager when invoked.
 */
package com.lanrezo.ui.pages.dialog.home

import app.dialog.migrate.HomeDialogManager

object DismissAction : () -> Unit {
    override fun invoke() {
        HomeDialogManager.dismissNewUserDiscount()
    }
}
