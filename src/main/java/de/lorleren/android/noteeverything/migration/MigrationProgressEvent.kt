/*
 * Carries one migration progress update; error and done default to false.
 */
package de.lorleren.android.noteeverything.migration

data class MigrationProgressEvent(
	val progress: Int,
	val max: Int,
	val message: String,
	val error: Boolean = false,
	val done: Boolean = false,
)
