package com.lanrezo.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * log表
 */
@Entity(tableName = "callLog")
data class CallLog(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Int? = null,
    val userId: String,
    val callType: CallType,
    val avatarUrl: String,
    val country: String?,
    val age: Int?,
    val nickname: String,
    val gender: Int?,
    val status: String? = null,
    val duration: Long?,
    val endTime: Long?
)
