/*
 * Notes settings screen: gates checklist and display options for free users and inline_markdown
 * for users without a subscription, and broadcasts preference changes on stop so other parts of
 * the app pick them up.
 */
package de.lorleren.android.noteeverything.preferences;

import unnamed.CollectionUtils;
import unnamed.PreferenceChangeNotifier;

public final class NotesFragment extends NEPreferenceFragment {
    @Override
    public final void onCreatePreferences(String rootKey) {
        this.setPreferencesFromResource(2131951637, rootKey);
    }

    @Override
    public final void onStop() {
        super.onStop();

        PreferenceChangeNotifier.INSTANCE.notifyChanged(this.requireContext());
    }

    @Override
    public final void setupPreferences() {
        java.util.List<String> freeFallback = CollectionUtils.listOf(new String[]{"always_show_addbox", "chklst_hide_mic_button", "chklst_hide_priority_button", "strikeout_done_chklst_items", "scroll_checklist_on_type", "keep_on_while_shopping", "selected_durchklist_tab"});

        // Only applies to non-pro installs; keys missing from the XML are skipped.
        this.disableForFreeUsers(freeFallback);

        java.util.List<String> freeNoUnlock = CollectionUtils.singletonList("inline_markdown");

        this.disableForUnlicensedUsers(freeNoUnlock);
    }
}
