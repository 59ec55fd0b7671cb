/*
 * Adds an integer id, fixed at construction and read through getId, to an offer's validity dates
 * and description map.
 */
package de.lorleren.android.noteeverything.remoteconfig;

import java.util.Date;
import java.util.Map;

public final class OfferAnnouncement extends OfferConfig {
    public static final int $stable = OfferConfig.$stable;
    private final int id;

    public OfferAnnouncement(int id, Date validFrom, Date validTo, Map<String, String> map) {
        super(validFrom, validTo, map);
        this.id = id;
    }

    public final int getId() {
        return this.id;
    }
}
