/*
 * Defines four constants and builds, once at class load, an entry list from values() that
 * getEntries returns unchanged.
 */
package de.lorleren.android.noteeverything.model;

import unnamed.EnumEntriesFactory;
import unnamed.EnumEntryList;

public enum FeatureType {
    NEW_FEATURE,
    IMPROVEMENT,
    BUGFIX,
    INFO;

    private static final EnumEntryList $ENTRIES = EnumEntriesFactory.create(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
