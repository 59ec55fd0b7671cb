/*
 * Lists the note types a home screen shortcut can be made for and hands the chosen type to
 * IntentCreator.handleCreateNewNoteShortcut. Four entries are always shown, and five more when
 * licenseChecker.isPro() holds. A result for request code R.string.create_shortcut becomes a
 * shortcut the same way, with type and folder read from the returned intent.
 */
package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.lorleren.android.noteeverything.util.IntentCreator;

import java.util.ArrayList;

/** An activity for choosing a common home screen shortcut. */
public class GetHomeShortcuts extends NEListActivity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == R.string.create_shortcut) {
			if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				String folder = extras.getString("folder");
				// The note type is the first path segment of the returned URI parsed as an
				// integer, e.g. a segment "4" gives type 4; a missing folder extra gives null.
				IntentCreator.handleCreateNewNoteShortcut(GetHomeShortcuts.this, Integer.parseInt(data.getData().getPathSegments().get(0)), folder, false);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getText(R.string.create_shortcut_to));
		ArrayList<String> strings = new ArrayList<String>();
		strings.add(getText(R.string.new_unified).toString());
		strings.add(getText(R.string.new_textnote).toString());
		strings.add(getText(R.string.new_paintnote).toString());
		strings.add(getText(R.string.new_voicenote).toString());
		// List positions 4 to 8, handled in the click switch, exist only when this branch runs.
		if (licenseChecker.isPro()) {
			strings.add(getText(R.string.new_photonote).toString());
			strings.add(getText(R.string.new_checklist).toString());
			strings.add(getText(R.string.new_durablechecklist).toString());
			strings.add(getText(R.string.new_gallerynote).toString());
			strings.add(getText(R.string.new_videonote).toString());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strings.toArray(new String[]{}));
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// maps the list position to the note type of the shortcut; the unified entry stays -1
		int pos = -1;
		switch (position) {
		case 1: // text note
			pos = 0;
			break;
		case 2: // paint note
			pos = 2;
			break;
		case 3: // voice note
			pos = 1;
			break;
		case 4: // photo note
			pos = 3;
			break;
		case 5: // checklist
			pos = 4;
			break;
		case 6: // durable checklist
			pos = 5;
			break;
		case 7: // gallery note
			pos = 6;
			break;
		case 8: // video note
			pos = 8;
			break;
		}
		// No folder is passed here, unlike the activity result path.
		IntentCreator.handleCreateNewNoteShortcut(this, pos, null, false);
	}
}
