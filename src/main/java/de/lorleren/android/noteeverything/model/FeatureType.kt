/*
 * Enumerates four kinds of feature entry, with no fields or behavior.
 */
package de.lorleren.android.noteeverything.model

enum class FeatureType { NEW_FEATURE, IMPROVEMENT, BUGFIX, INFO }
