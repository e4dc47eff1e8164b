/*
 * One saved position for a video id, in the player's milliseconds; id 0 makes Room generate the
 * key.
 */
package com.zalritra.heaven_tv.persistence.type_converter.table

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "resume_content")
data class ResumeContent(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var videoId: String? = null,
    var currentPosition: Long? = null
)
