package de.lorleren.android.noteeverything.model

/**
 * Model data class for parsed changelog data
 */
data class ChangelogData(
    var entries: List<ChangelogEntry> = emptyList()
)
