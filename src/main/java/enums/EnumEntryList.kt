/*
 * List type for an enum's constants, as returned by enumEntries.
 */
package enums

interface EnumEntryList<E : Enum<E>> : List<E>
