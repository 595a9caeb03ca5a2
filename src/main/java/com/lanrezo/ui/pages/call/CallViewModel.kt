/*
 * Builds the call screen's initial CallState from the CallPageArguments held by Navigator and
 * exposes it to Compose. The state is created once, when the view model is constructed.
 */
package com.lanrezo.ui.pages.call

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.route.Navigator
import app.videocall.CallState
import com.lanrezo.data.arguments.CallPageArguments
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CallViewModel @Inject constructor(
    stateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * The !! makes construction throw a NullPointerException when Navigator has no
     * CallPageArguments to return.
     */
    private var arguments = Navigator.getArguments<CallPageArguments>()!!
    private val mutableState: MutableState<CallState> =
        mutableStateOf(CallState(arguments.channelBroadcaster, arguments.type))
    /**
     * Same object as mutableState, typed as State so the UI can only read it.
     */
    val state: State<CallState> = mutableState
}
