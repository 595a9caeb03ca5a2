/*
 * Shared singleton callback; calling it changes nothing and returns Unit.
 */
package ui.theme

internal object NoOpActionL : () -> Unit {
    override fun invoke() = Unit
}
