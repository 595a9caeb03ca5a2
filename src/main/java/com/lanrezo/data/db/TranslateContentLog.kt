/*
 * Room entity where each row holds one translation: its languages, the original text and the
 * result. An id left at 0 is generated on insert.
 */
package com.lanrezo.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "translate_content_log")
data class TranslateContentLog(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Int = 0,
    val target: String, //目标语言
    val source: String, //源语言
    val translateResult: String, //翻译结果
    val originContent: String, //源文案
)
