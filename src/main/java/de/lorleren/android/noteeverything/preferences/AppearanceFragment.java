/*
 * Configures the appearance settings. The date format list shows each pattern applied to a fixed
 * sample date, three colour keys get click listeners that share the default preferences, two keys
 * get change listeners, and checklist_row_size goes to disableForFreeUsers. When the fragment
 * stops, AppearanceUpdater applies the settings to the context. refreshLinedEditTexts redraws
 * every LinedEditText under the fragment's view, found by the recursive collectLinedEditTexts.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import de.lorleren.android.noteeverything.view.LinedEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import unnamed.AppearanceChangeListener;
import unnamed.AppearanceUpdater;
import unnamed.ColorPreferenceClickListener;
import unnamed.ListUtils;
import unnamed.PreferenceNames;
import unnamed.StringUtils;

public final class AppearanceFragment extends NEPreferenceFragment {

    public final void j(String key) {
        k(2131951631, key);
    }

    public final void onStop() {
        super.onStop();
        // Runs after super.onStop, so the settings are applied each time the screen stops being
        // visible.
        AppearanceUpdater.instance.apply(requireContext());
    }

    @Override
    public final void p() {
        ListPreference psDateFormat = (ListPreference) i("dateformat");
        if (psDateFormat != null) {
            List list = new ArrayList();
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so 11 is December and the sample is 31 December at
            // 13:00:00. A day above 12 and an afternoon hour make day/month order and 12- or
            // 24-hour patterns tell apart: dd.MM.yyyy shows 31.12.<current year>.
            calendar.set(calendar.get(Calendar.YEAR), 11, 31, 13, 0, 0);
            CharSequence[] entryValues = psDateFormat.n0;
            // Calling getClass on a null array throws a NullPointerException, so this works as a
            // non-null check before the loop.
            entryValues.getClass();
            for (CharSequence formatString : entryValues) {
                // The value "system" gets a localized label instead of being used as a pattern.
                if (StringUtils.isEqual(formatString, "system")) {
                    list.add(getText(2131756041).toString());
                } else {
                    list.add(new SimpleDateFormat(formatString.toString()).format(calendar.getTime()));
                }
            }
            // The labels keep the order of the values, so label k stands for value k.
            psDateFormat.C((CharSequence[]) list.toArray(new String[0]));
        }
        bindColorPreference("textbox_background_color");
        bindColorPreference("textbox_text_color");
        bindColorPreference("textbox_line_color");
        Preference psCustomColorPicker = i("custom_textbox_color");
        if (psCustomColorPicker != null) {
            psCustomColorPicker.e = new AppearanceChangeListener(this, (byte) 0);
        }
        Preference psLineNotes = i("line_notes");
        if (psLineNotes != null) {
            psLineNotes.e = new AppearanceChangeListener(this, (byte) 1);
        }
        disableForFreeUsers(ListUtils.of("checklist_row_size"));
    }

    public final void bindColorPreference(String key) {
        // The default preferences are fetched on each call and passed, with the key, to the
        // listener; a key missing from the screen gets no listener.
        SharedPreferences prefs = PreferenceNames.getDefaultSharedPreferences(requireContext());
        Preference pref = i(key);
        if (pref != null) {
            pref.f = new ColorPreferenceClickListener(this, prefs, key, (byte) 0);
        }
    }

    public final void refreshLinedEditTexts() {
        // requireView throws when the fragment has no view. For each LinedEditText found, colours
        // and line settings are updated before invalidate schedules the redraw.
        View view = requireView();
        view.getClass();
        List lines = collectLinedEditTexts(view);
        Iterator iterator = lines.iterator();
        while (iterator.hasNext()) {
            LinedEditText it = (LinedEditText) iterator.next();
            ((LinedEditText) it).updateColors();
            it.updateLineSettings();
            it.invalidate();
        }
    }

    /**
     * Walks the tree depth-first, adding a node's descendants before the node itself. Example: a
     * group with children A (a LinedEditText) and B (a group holding LinedEditText C) yields [A,
     * C].
     */
    public static ArrayList collectLinedEditTexts(View root) {
        ArrayList<LinedEditText> lines = new ArrayList<>();
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int index = 0;
            while (index < group.getChildCount()) {
                int index2 = index + 1;
                View childAt = group.getChildAt(index);
                // A null child within the counted range throws IndexOutOfBoundsException, which
                // can happen if the children change during the walk.
                if (childAt == null) {
                    throw new IndexOutOfBoundsException();
                }
                List collectLinedEditTexts = collectLinedEditTexts(childAt);
                lines.addAll(collectLinedEditTexts);
                index = index2;
            }
        }
        if (root instanceof LinedEditText) {
            lines.add((LinedEditText) root);
        }
        return lines;
    }
}
