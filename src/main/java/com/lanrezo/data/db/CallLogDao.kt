package com.lanrezo.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CallLogDao {

    /**
     * Select all logs, newest first.
     *
     * @return the list of logs
     */
    @Query("SELECT * FROM callLog ORDER BY id DESC ")
    fun getLogs():List<CallLog>


    /**
     * Ids come from autoGenerate. A CallLog with a null id gets a new row.
     */
    @Query("SELECT * FROM callLog WHERE id = :id")
    fun getLog(id: Int):Flow<CallLog>
    /**
     * Insert a log into the database. If a log with the same id already exists, replace it.
     *
     * @param log the log to be inserted
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(log: CallLog)

    /**
     * Matches rows by primary key, so a log with a null id updates nothing.
     */
    @Update
    fun update(log: CallLog)

    @Upsert
    suspend fun upsertAll(logs: List<CallLog>)

    /**
     * Clears every call log. Autoincrement ids are not reset.
     */
    @Query("DELETE FROM callLog")
    fun deleteAll()

}
