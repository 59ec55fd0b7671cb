package de.lorleren.android.noteeverything.model

/**
 * Model data class for a changelog entry
 */
data class ChangelogEntry(
    val version: String = "",
    val features: List<ChangelogFeature> = emptyList()
)
