/*
 * Holds an offer's validity dates and description map in final fields set once by the constructor.
 * The dates may be null, but a null description fails at once because the getClass() call throws
 * NullPointerException.
 */
package de.lorleren.android.noteeverything.remoteconfig;

import java.util.Date;
import java.util.Map;

public class OfferConfig {
    public static final int $stable = 8;
    private final Map<String, String> description;
    private final Date validFrom;
    private final Date validTo;

    public OfferConfig(Date validFrom, Date validTo, Map<String, String> description) {
        description.getClass();
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.description = description;
    }

    public final Map<String, String> getDescription() {
        return this.description;
    }

    public final Date getValidFrom() {
        return this.validFrom;
    }

    public final Date getValidTo() {
        return this.validTo;
    }
}
