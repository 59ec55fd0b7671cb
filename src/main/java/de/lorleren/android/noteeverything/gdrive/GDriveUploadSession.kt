/*
 * Holds the resume state of one upload and round-trips it through a JSON string. toJson writes
 * each field under its own name. fromJson treats fileId and totalSize as required and defaults the
 * counters and timestamps to zero, so older strings without them still load.
 */
package de.lorleren.android.noteeverything.gdrive

import org.json.JSONObject

data class GDriveUploadSession(
    val fileId: String,
    val totalSize: Long,
    val sessionUri: String? = null,
    val sessionCreatedAt: Long = 0L,
    val confirmedOffset: Long = 0L,
    val errorsWithoutProgress: Int = 0,
    val updatedAt: Long = System.currentTimeMillis(),
) {
    fun toJson(): String {
        val obj = JSONObject()
        obj.put("fileId", fileId)
        obj.put("totalSize", totalSize)
        // A null sessionUri leaves the key out, and fromJson's isNull check is also true for a
        // missing key, so it reads back as null.
        obj.put("sessionUri", sessionUri)
        obj.put("sessionCreatedAt", sessionCreatedAt)
        obj.put("confirmedOffset", confirmedOffset)
        obj.put("errorsWithoutProgress", errorsWithoutProgress)
        obj.put("updatedAt", updatedAt)
        return obj.toString()
    }

    companion object {
        fun fromJson(json: String): GDriveUploadSession? {
            return try {
                val obj = JSONObject(json)
                GDriveUploadSession(
                    fileId = obj.getString("fileId"),
                    totalSize = obj.getLong("totalSize"),
                    sessionUri = if (obj.isNull("sessionUri")) null else obj.getString("sessionUri"),
                    sessionCreatedAt = obj.optLong("sessionCreatedAt", 0L),
                    confirmedOffset = obj.optLong("confirmedOffset", 0L),
                    errorsWithoutProgress = obj.optInt("errorsWithoutProgress", 0),
                    updatedAt = obj.optLong("updatedAt", 0L),
                )
            } catch (e: Exception) {
                // Malformed JSON, or a missing fileId or totalSize, yields null instead of an
                // exception.
                null
            }
        }
    }
}
