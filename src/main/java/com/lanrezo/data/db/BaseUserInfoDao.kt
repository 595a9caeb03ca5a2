/*
 * Reads baseUserInfo rows as Flows that emit again whenever the table changes, either sorted by
 * nickname or filtered by id. Writes go through upsert, which inserts new ids and updates existing
 * ones.
 */
package com.lanrezo.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface BaseUserInfoDao {
    @Query("SELECT * FROM baseUserInfo ORDER BY nickname")
    fun getUsers(): Flow<List<BaseUserInfo>>

    @Query("SELECT * FROM baseUserInfo WHERE id IN (:userIds)")
    fun getUsers(userIds: List<String>): Flow<List<BaseUserInfo>>

    @Query("SELECT * FROM baseUserInfo WHERE id = :userId")
    fun getUser(userId: String): Flow<BaseUserInfo>

    @Upsert
    suspend fun upsertAll(users: List<BaseUserInfo>)
}
