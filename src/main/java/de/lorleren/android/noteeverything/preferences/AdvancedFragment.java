/*
 * Binds this screen by key and hands only the database_maintain key to disableForFreeUsers during
 * setup in p.
 */
package de.lorleren.android.noteeverything.preferences;

import unnamed.ListUtils;

public final class AdvancedFragment extends NEPreferenceFragment {
    @Override
    public final void j(String key) {
        k(2131951630, key);
    }

    @Override
    public final void p() {
        disableForFreeUsers(ListUtils.of("database_maintain"));
    }
}
