package de.lorleren.android.noteeverything.model

/**
 * Model data class for a titled list of changes in a changelog entry
 */
data class ChangelogSection(
    var title: String = "",
    var items: List<String> = emptyList()
)
