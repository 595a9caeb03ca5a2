/*
 * Converts CallType to an Int column and back again.
 */
package com.lanrezo.data.db

import androidx.room.TypeConverter

/** Room type converters of AppDatabase: CallType is stored as its ordinal. */
class DaoBase {
    @TypeConverter
    fun fromCallType(type: CallType): Int = type.ordinal

    /**
     * A stored value outside 0..5 has no matching entry, so reading it throws.
     */
    @TypeConverter
    fun toCallType(value: Int): CallType = CallType.entries[value]
}
