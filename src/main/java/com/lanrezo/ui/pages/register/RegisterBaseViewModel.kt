/*
 * Base of the registration view models. It keeps the profile fields in one EditState flow and
 * decides when enough of them are filled.
 */
package com.lanrezo.ui.pages.register

import app.user.UserManager
import kotlinx.coroutines.flow.MutableStateFlow
import ui.pages.edit.EditState
import viewmodel.EventViewModel

/** Profile input shared by the edit page: the edited fields, seeded from the signed-in user. */
open class RegisterBaseViewModel : EventViewModel() {
    /**
     * Seeded once, when the view model is built.
     */
    val editState = MutableStateFlow(EditState(UserManager.userInfo()))

    /** Nickname and birthday are required. */
    fun isInputIncomplete(): Boolean =
        editState.value.nicknameState.value.isBlank() || editState.value.birthdayState.value.isBlank()
}
