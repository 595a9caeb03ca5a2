/*
 * Returns the given page number unchanged, as an Int-to-Int function object.
 */
package app.broadcaster

internal object IndexIdentity : Function1<Int, Int> {
    override fun invoke(page: Int): Int {
        return page
    }
}
