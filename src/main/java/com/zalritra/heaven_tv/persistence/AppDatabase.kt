/*
 * Room database with the single resume_content table; NAME is the file both AppModule and the
 * tests open.
 */
package com.zalritra.heaven_tv.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import com.zalritra.heaven_tv.persistence.type_converter.table.ResumeContent

@Database(entities = [ResumeContent::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun resumeDao(): ResumeDao

    companion object {
        const val NAME = "heaven_tv.db"
    }
}
