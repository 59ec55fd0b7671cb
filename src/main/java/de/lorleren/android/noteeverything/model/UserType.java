/*
 * Defines the two constants ALL_USERS and PRO_SUBSCRIBERS, plus an entry list built once from
 * values() for getEntries.
 */
package de.lorleren.android.noteeverything.model;

import unnamed.EnumEntriesFactory;
import unnamed.EnumEntryList;

public enum UserType {
    ALL_USERS,
    PRO_SUBSCRIBERS;

    private static final EnumEntryList $ENTRIES = EnumEntriesFactory.create(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
