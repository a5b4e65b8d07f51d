/*
 * Room database over the four entity tables, handing out one shared instance.
 */
package com.brisarix.player.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        ChannelEntity::class,
        CategoryEntity::class,
        WatchProgressEntity::class,
        FavoriteEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun accountDataDao(): AccountDataDao

    companion object {
        /**
         * Volatile makes an instance stored by one thread visible to other threads before they
         * take the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // The second null check keeps two threads that both passed the first check from
                // building two databases, and applicationContext avoids holding on to a
                // shorter-lived context.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "prince_multiaccount_db"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
