/*
 * Inserts two call logs through the DAO and reads them back, checking their order, an enum column
 * and a long column.
 */
package com.lanrezo.data.db

import android.app.Application
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A call log round trip through the Room database that kapt generates. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    @Test
    fun callLogRoundTrip() {
        Utils.init(RuntimeEnvironment.getApplication()) // as MainApplication.attachBaseContext does
        val dao = AppDatabase.getInstance().callLogDao()
        // insert suspends, so both inserts run inside runBlocking and finish before getLogs.
        runBlocking {
            dao.insert(CallLog(userId = "10101", callType = CallType.MissedCall, avatarUrl = "a.png", country = "India",
                age = 22, nickname = "Ann", gender = 2, duration = 0L, endTime = 1000L))
            // A null country and a null age must be storable.
            dao.insert(CallLog(userId = "10102", callType = CallType.OutgoingCall, avatarUrl = "b.png", country = null,
                age = null, nickname = "Bea", gender = 2, duration = 65L, endTime = 2000L))
        }
        val logs = dao.getLogs()
        // 10102 was inserted second and ends later (2000 against 1000), and it comes first.
        assertEquals(listOf("10102", "10101"), logs.map { it.userId })
        assertEquals(CallType.MissedCall, logs[1].callType)
        assertEquals(65L, logs[0].duration)
    }
}
