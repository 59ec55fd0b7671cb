/*
 * Lets the user pick a note type and then a target folder, and hands both to IntentCreator.
 * onCreate lists four types, or nine when licenseChecker reports pro. onListItemSelected maps the
 * tapped position to a type number and opens FoldersList as a picker. The type travels in the
 * picker intent's data path, and onActivityResult reads it back from the returned intent alongside
 * the chosen folder.
 */
package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import de.lorleren.android.noteeverything.util.IntentCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose a note type and then a target folder for a
 * new-note shortcut.
 */
public class GetNewNoteShortcuts extends NEListActivity {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getText(R.string.lblNewNoteShortcutTitle));
		
		List<String> listItems = new ArrayList<String>();
		// In the order of the position -> type switch in onListItemSelected.
		listItems.add(getText(R.string.new_unified).toString());
		listItems.add(getText(R.string.new_textnote).toString());
		listItems.add(getText(R.string.new_paintnote).toString());
		listItems.add(getText(R.string.new_voicenote).toString());
		if (licenseChecker.isPro()) {
			listItems.add(getText(R.string.new_photonote).toString());
			listItems.add(getText(R.string.new_checklist).toString());
			listItems.add(getText(R.string.new_durablechecklist).toString());
			listItems.add(getText(R.string.new_gallerynote).toString());
			listItems.add(getText(R.string.new_videonote).toString());
		}
		
		// List positions follow this array, so the switch below must keep the same order.
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems.toArray(new String[] {}));
		attachAdapter(listAdapter);
	}

	
	@Override
	public final void onListItemSelected(int position, long id) {
		Intent shortcutIntent;
		
		// Map the list position to the note type
		int type = -1;
		switch (position) {
			case 1 : {
				type = 0;
				break;
				
			} case 2 : {
				type = 2;
				break;			
				
			} case 3 : {
				type = 1;
				break;
				
			} case 4 : {
				type = 3;
				break;
				
			} case 5 : {
				type = 4;
				break;				
				
			} case 6 : {
				type = 5;
				break;
				
			} case 7 : {
				type = 6;
				break;
				
			} case 8 : {
				type = 8;
				break;
			}
		}
		
		shortcutIntent = new Intent();
		shortcutIntent.setClass(this, FoldersList.class);
		shortcutIntent.setAction(Intent.ACTION_PICK);
		shortcutIntent.setData(Uri.parse("content://dummy/" + String.valueOf(type)));
		shortcutIntent.putExtra("hint_text", R.string.lblChooseTargetFolder);
		// FoldersListFlat omits its -2 row for this extra and FoldersListFull hides its
		// recycle-bin button.
		shortcutIntent.putExtra("hide_recycle_bin", true);
		shortcutIntent.putExtra("type", type);

		startActivityForResult(shortcutIntent, R.id.cmdFolderCreateShortcut);
	}
	
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == R.id.cmdFolderCreateShortcut) {
			if ((data != null) && (data.getExtras() != null)) {
				String parentFolder = data.getExtras().getString("folder");
				// parseInt reads back the type written into the data URI; a result with no data
				// there would throw.
				int noteType = Integer.parseInt(data.getData().getPathSegments().get(0));
				IntentCreator.maybeAskForInstantRecord(this, noteType, parentFolder);
			}
			// This request code never reaches super, even when no folder was returned.
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
