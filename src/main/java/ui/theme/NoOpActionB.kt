/*
 * Singleton callback object; invoking it does nothing and returns Unit.
 */
package ui.theme

internal object NoOpActionB : () -> Unit {
    override fun invoke() = Unit
}
