package com.lanrezo.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TranslateContentDao {

    /**
     * Matching is exact on the full original text and the target language. With LIMIT 1, duplicate
     * records return whichever row SQLite finds first.
     */
    @Query("SELECT * FROM translate_content_log WHERE originContent = :originContent and target = :targetLanguage  LIMIT 1")
    fun getLanguageRecord(originContent:String,targetLanguage:String):TranslateContentLog?

    /**
     * Insert a translation record into the database.
     *
     * @param log the record to be inserted
     */
    @Insert
    suspend fun insert(log: TranslateContentLog)

}
