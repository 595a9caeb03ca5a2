/*
 * Stands in for an enum entry list during serialization, keeping only the enum class and
 * rebuilding the list on read.
 */
package enums

import java.io.Serializable

class EnumEntriesSerialized<E : Enum<E>>(values: Array<out E>) : Serializable {
    @Suppress("UNCHECKED_CAST")
    private val enumClassName: Class<E> = values.javaClass.componentType!! as Class<E>

    private fun readResolve(): Any = enumEntries(enumClassName.enumConstants)

    private companion object {
        private const val serialVersionUID = 0L
    }
}
