package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.NoteShortcuts;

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
		listItems.add(getText(R.string.typeText).toString());
		listItems.add(getText(R.string.typeChecklist).toString());
		listItems.add(getText(R.string.typeRecord).toString());
		listItems.add(getText(R.string.typePhoto).toString());
		if (Compat.hasExtendedMenu()) {
			listItems.add(getText(R.string.typeDrawing).toString());
			listItems.add(getText(R.string.typeVoice).toString());
			listItems.add(getText(R.string.typeAudio).toString());
			listItems.add(getText(R.string.typeFile).toString());
			listItems.add(getText(R.string.typeCalculation).toString());
		}
		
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
		shortcutIntent.putExtra("hide_recycle_bin", true);
		shortcutIntent.putExtra("type", type);

		startActivityForResult(shortcutIntent, R.id.cmdFolderCreateShortcut);
	}
	
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == R.id.cmdFolderCreateShortcut) {
			if ((data != null) && (data.getExtras() != null)) {
				String parentFolder = data.getExtras().getString("folder");
				int noteType = Integer.parseInt(data.getData().getPathSegments().get(0));
				NoteShortcuts.showNewNoteDialog(this, noteType, parentFolder);
			}
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
