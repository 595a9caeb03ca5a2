/*
 * Runs the wrapped no-argument block each time this object is invoked.
 */
package app.broadcaster

class InvokeWrapperLambda(private val block: Function0<Unit>) : Function0<Unit> {
    override fun invoke() {
        block()
    }
}
