/*
 * Holds the name and value of an EventDispatcher event, and can only be created through the two
 * String extensions.
 */
package app.support

class NamedValue private constructor(val name: String, val value: Any?) {
    companion object {
        fun String.named(): NamedValue = NamedValue(this, null)
        fun String.withValue(value: Any?): NamedValue = NamedValue(this, value)
    }
}
