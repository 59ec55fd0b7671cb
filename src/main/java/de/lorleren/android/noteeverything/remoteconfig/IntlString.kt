/*
 * Picks a localized string from a map keyed by lowercased locale codes.
 */
package de.lorleren.android.noteeverything.remoteconfig

import androidx.compose.ui.text.intl.Locale

fun Map<String, String>.getLocalizedString(): String? {
    val userLocale = (Locale.current.language + "_" + Locale.current.region).lowercase()
    // For German in Austria, it tries de_at, then de, then en, and returns null if none are
    // present.
    return get(userLocale) ?: get(Locale.current.language.lowercase()) ?: get("en")
}
