/*
 * An OfferConfig with an extra numeric id; the dates and texts go to the parent.
 */
package de.lorleren.android.noteeverything.remoteconfig

import java.util.Date

class OfferAnnouncement(
    @Suppress("unused") val id: Int,
    validFrom: Date?,
    validTo: Date?,
    description: Map<String, String>
): OfferConfig(validFrom, validTo, description)
