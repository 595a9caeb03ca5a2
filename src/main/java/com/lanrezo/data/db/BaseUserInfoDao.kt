package com.lanrezo.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import be.f_2

@Dao
interface BaseUserInfoDao {
    @Query("SELECT * FROM baseUserInfo ORDER BY nickname")
    fun getUsers(): f_2<List<BaseUserInfo>>

    /**
     * An empty userIds list gives an empty IN () clause, which matches no rows. Ids that are not
     * stored are simply left out of the result.
     */
    @Query("SELECT * FROM baseUserInfo WHERE id IN (:userIds)")
    fun getUsers(userIds: List<String>): f_2<List<BaseUserInfo>>

    @Query("SELECT * FROM baseUserInfo WHERE id = :userId")
    fun getUser(userId: String): f_2<BaseUserInfo>

    /**
     * Inserts new ids and updates existing ones, so nickname and avatar take the latest values.
     */
    @Upsert
    suspend fun upsertAll(users: List<BaseUserInfo>)
}
