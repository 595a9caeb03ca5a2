/*
 * No-argument callback that asks the edit model to save user info.
 */
package ui.pages.edit

import com.lanrezo.ui.pages.edit.EditViewModel

class EditModelActionCallback(
    private val model: EditViewModel
) : () -> Unit {
    override fun invoke() {
        model.saveUserInfo()
    }
}
