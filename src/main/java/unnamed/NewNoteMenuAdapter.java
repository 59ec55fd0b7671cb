package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.lorleren.android.noteeverything.NotesList;

import java.util.ArrayList;

/**
 * The entries of the new-note dialog, one per note type, each with its icon. NotesList fills items
 * each time the dialog is shown. An entry marked for Pro is disabled for other users.
 */
public final class NewNoteMenuAdapter extends BaseAdapter {
    public final NotesList list;
    public final ArrayList<MenuItemEntry> items = new ArrayList<>();

    public NewNoteMenuAdapter(NotesList list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItemEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).order;
    }

    @Override
    public boolean isEnabled(int position) {
        return !items.get(position).enabled || list.licenseChecker.isPro();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        MenuItemEntry entry = items.get(position);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        view.setTextSize(18f);
        view.setText(entry.text);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(entry.icon, null, null, null);
        view.setEnabled(isEnabled(position));
        return view;
    }
}
