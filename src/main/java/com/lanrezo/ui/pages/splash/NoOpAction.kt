/*
 * A callback that does nothing, for callers that need no completion step.
 */
package com.lanrezo.ui.pages.splash

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
