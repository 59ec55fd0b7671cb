package de.lorleren.android.noteeverything.model

/**
 * Model data class for a changelog entry
 */
data class ChangelogEntry(
    var version: String = "",
    var features: List<ChangelogFeature> = emptyList(),
    var sections: List<ChangelogSection> = emptyList()
)
