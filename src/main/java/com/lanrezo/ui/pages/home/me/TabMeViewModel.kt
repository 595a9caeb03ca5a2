/*
 * View model for the Me tab that adds nothing to PhoneOptionViewModel except an error-level log
 * line when it is created.
 */
package com.lanrezo.ui.pages.home.me

import app.support.AppLogger
import com.lanrezo.ui.pages.edit.PhoneOptionViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class TabMeViewModel @Inject constructor(
) : PhoneOptionViewModel() {

    init {
        AppLogger.error("TabMeViewModel init")

    }

}
