/*
 * Keeps one process-wide Room database over three entity tables and upgrades older files to schema
 * version 6. getInstance builds it lazily from the application context. buildDatabase registers
 * every migration object so Room can chain them by version pair, and which chain runs depends on
 * the version found on disk.
 */
package com.lanrezo.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.blankj.utilcode.util.Utils

/**
 * Raising version requires a Migration from the previous version, because no fallback is
 * configured and Room fails to open an existing file otherwise. With exportSchema false, no schema
 * JSON is written.
 */
@Database(
    entities = [BaseUserInfo::class, CallLog::class,TranslateContentLog::class],
    version = 6,
    exportSchema = false,
)
@TypeConverters(DaoBase::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun baseUserInfoDao(): BaseUserInfoDao
    abstract fun callLogDao(): CallLogDao

    abstract fun translateContentDao():TranslateContentDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(): AppDatabase {
            // This is double-checked locking. The first read skips the lock once the database is
            // built, and the second check inside synchronized stops two threads that both saw null
            // from building it twice. @Volatile makes the stored reference visible to other
            // threads.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(Utils.getApp()).also { instance = it }
            }
        }

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS translate_log " +
                            "(targetId TEXT NOT NULL," +
                            "originContent TEXT NOT NULL," +
                            "messageId INTEGER NOT NULL," +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "source TEXT NOT NULL," +
                            "translateResult TEXT NOT NULL," +
                            "target TEXT NOT NULL)"
                )
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建新的 translateContent 表
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS translate_content_log " +
                            "(originContent TEXT NOT NULL," +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "source TEXT NOT NULL," +
                            "translateResult TEXT NOT NULL," +
                            "target TEXT NOT NULL)"
                )
            }
        }

        /**
         * Room picks the migration that reaches the highest version at each step, so a version-2
         * file takes this single step to 4 and never runs 2→3 then 3→4. Both paths end with the
         * same columns.
         */
        private val MIGRATION_2_4 = object : Migration(2, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建新的 translateContent 表
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS translate_content_log " +
                            "(originContent TEXT NOT NULL," +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "source TEXT NOT NULL," +
                            "translateResult TEXT NOT NULL," +
                            "hashCodeValue INT NOT NULL DEFAULT 0," +
                            "target TEXT NOT NULL)"
                )
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE translate_content_log\n" +
                            "ADD COLUMN hashCodeValue INT NOT NULL DEFAULT 0;\n"
                )
            }
        }

        /**
         * Rebuilds translate_content_log without hashCodeValue: it creates the copy, drops the old
         * table, then renames the copy so the entity's table name points at it. Rows are not
         * copied across, so the table is empty after this step.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建新的 translateContent 表
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS translate_content_log_new " +
                            "(originContent TEXT NOT NULL," +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "source TEXT NOT NULL," +
                            "translateResult TEXT NOT NULL," +
                            "target TEXT NOT NULL)"
                )
                database.execSQL("DROP TABLE translate_content_log;")
                database.execSQL("ALTER TABLE translate_content_log_new RENAME TO translate_content_log;")

            }
        }
        /**
         * The translate_log table created by MIGRATION_1_2 has no entity in this database, so
         * version 6 removes it.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE translate_log;")
            }
        }

        /**
         * allowMainThreadQueries lets the non-suspend DAO methods run on the main thread instead
         * of Room throwing.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(
                context,
                AppDatabase::class.java,
                "zichat-db",
            ).addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_2_3).addMigrations(MIGRATION_2_4)
                .addMigrations(MIGRATION_3_4).addMigrations(MIGRATION_4_5).addMigrations(MIGRATION_5_6)
                .allowMainThreadQueries().build()
        }
    }
}
