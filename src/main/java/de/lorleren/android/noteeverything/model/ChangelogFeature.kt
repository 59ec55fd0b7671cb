/*
 * Holds one changelog feature as raw strings and maps its type and userType onto FeatureType and
 * UserType, with a default for any unrecognised string.
 */
package de.lorleren.android.noteeverything.model

/**
 * Model data class for a single changelog feature
 */
data class ChangelogFeature(
    var title: String = "",
    var description: String = "",
    var type: String = "",
    var userType: String = ""
) {
    /**
     * Unknown or empty type strings, including the "" default, become IMPROVEMENT.
     */
    fun getFeatureType(): FeatureType {
        return when (type) {
            "new_feature" -> FeatureType.NEW_FEATURE
            "improvement" -> FeatureType.IMPROVEMENT
            "bugfix" -> FeatureType.BUGFIX
            "info" -> FeatureType.INFO
            else -> FeatureType.IMPROVEMENT
        }
    }

    /**
     * Only "pro" gives PRO_SUBSCRIBERS; any other value gives ALL_USERS.
     */
    fun getUserTypeEnum(): UserType {
        return when (userType) {
            "pro" -> UserType.PRO_SUBSCRIBERS
            "all" -> UserType.ALL_USERS
            else -> UserType.ALL_USERS
        }
    }
}
