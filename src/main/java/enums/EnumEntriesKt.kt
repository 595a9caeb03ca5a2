@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package enums

import java.io.Serializable

/**
 * Wraps the array without copying it, so later writes to it show through the list.
 */
fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntryList<E> {
    return EnumEntriesImpl<E>(entries)
}

private class EnumEntriesImpl<E : Enum<E>> internal constructor(private val entries: Array<out E>) : AbstractList<E>(),
    EnumEntryList<E>, Serializable {
    override fun get(index: Int): E {
        // Throws IndexOutOfBoundsException outside 0 until size.
        AbstractList.checkElementIndex(index, entries.size)
        return entries[index]
    }

    override val size: Int
        get() = entries.size

    // An element is contained only if it is the very constant at its ordinal
    override fun contains(element: E) = entries.getOrNull(element.ordinal) === element

    /**
     * Looks the element up by its ordinal, and gives -1 if another value sits there.
     */
    override fun indexOf(element: E): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) !== element) -1 else ordinal
    }

    /**
     * Each constant appears at most once, so the last index equals the first.
     */
    override fun lastIndexOf(element: E): Int = indexOf(element)

    // Serialized as the enum class only; restored through readResolve
    private fun writeReplace(): Any = EnumEntriesSerialized(entries)
}
