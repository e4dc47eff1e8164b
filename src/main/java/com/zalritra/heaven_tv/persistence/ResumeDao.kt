/*
 * Room access to resume points; an insert with id 0 adds a row and REPLACE conflicts only on id,
 * so one video can hold several rows.
 */
package com.zalritra.heaven_tv.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zalritra.heaven_tv.persistence.type_converter.table.ResumeContent

@Dao
interface ResumeDao {

    /**
     * The highest id, the newest added row, wins; null when the video has none.
     */
    @Query("SELECT * FROM resume_content WHERE videoId = :videoId ORDER BY id DESC LIMIT 1")
    suspend fun getResume(videoId: String): ResumeContent?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertResume(resumeContent: ResumeContent)

    @Query("DELETE FROM resume_content WHERE videoId = :videoId")
    suspend fun deleteResume(videoId: String)

    @Query("DELETE FROM resume_content")
    suspend fun deleteAllResume()
}
