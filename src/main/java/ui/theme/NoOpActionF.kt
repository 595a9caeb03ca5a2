/*
 * Stateless singleton callback that ignores each invocation and returns Unit.
 */
package ui.theme

internal object NoOpActionF : () -> Unit {
    override fun invoke() = Unit
}
