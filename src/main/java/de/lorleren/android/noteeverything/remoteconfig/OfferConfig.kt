/*
 * Holds an offer's optional start and end dates plus a string map of descriptions.
 */
package de.lorleren.android.noteeverything.remoteconfig

import java.util.Date

open class OfferConfig(
    val validFrom: Date?,
    val validTo: Date?,
    val description: Map<String, String>
)
