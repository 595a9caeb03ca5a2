package com.lanrezo.ui.pages.home.index

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The index tab's own view model; the walls have theirs (BroadcasterWallViewModel). */
@HiltViewModel
class TabIndexViewModel @Inject constructor() : ViewModel()
