/*
 * A Room row for table baseUserInfo, keyed by userId stored in column id; the other fields are
 * mutable.
 */
package com.lanrezo.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "baseUserInfo")
data class BaseUserInfo(
    @PrimaryKey @ColumnInfo(name = "id") val userId: String,
    var nickname: String,
    var avatar: String,
    var avatarUrl: String
)
