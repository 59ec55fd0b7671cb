/*
 * Shows folders as one flat list headed by fixed entries, and opens, renames or configures the
 * folder that is picked. onCreate builds the fixed rows in specialFolders and then calls
 * loadFolders. loadFolders queries the folder provider and puts those rows ahead of the results in
 * a MergeCursor shown through FlatFoldersAdapter. Because the fixed rows come first, list and
 * context-menu positions become folder-cursor positions by subtracting the fixed-row count. onStop
 * closes the folder cursor and onStart queries again, so the cursor is open only while the screen
 * is started.
 */
package de.lorleren.android.noteeverything;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import de.lorleren.android.noteeverything.provider.DBFolders;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;

import unnamed.FlatFoldersAdapter;
import unnamed.DisplayUtil;

public class FoldersListFlat extends FoldersListBase {
	
	/**
	 * Fixed rows with negative ids. This is null until onCreate fills it, and it stays null when
	 * isReady() fails.
	 */
	public MatrixCursor specialFolders = null;
	
	@Override
	public final void loadFolders() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ContentResolver cr = getContentResolver();

		String[] sortOrders = DBFolders.SORT_ORDERS;
		// The preference is stored as a string, so a non-numeric value makes parseInt throw.
		int sortOrderIndex = Integer.parseInt(prefs.getString("folder_sortorder", "0"));
		// Any index outside the array, such as -1 or sortOrders.length, falls back to the first
		// sort order.
		if ((sortOrderIndex < 0) || (sortOrderIndex >= sortOrders.length)) sortOrderIndex = 0;
		folderCursor = cr.query(
				DBFolders.CONTENT_URI, 
				null, 
				"\u25ba", 
				null, 
				sortOrders[sortOrderIndex]);

		// Row size in dp, default 50. The adapter gets it converted to pixels for the row height,
		// but the text scale uses half the raw value, so 50 gives a textScale of 25.0.
		int rowHeight = Integer.valueOf(prefs.getString("folder_row_size", "50"));
		// Fixed rows come first, so folder row k appears at list position k plus
		// specialFolders.getCount().
		MergeCursor mergeCursor = new MergeCursor(new Cursor[] {specialFolders, folderCursor});

		FlatFoldersAdapter adapter = new FlatFoldersAdapter(
				this,
				R.layout.item_folderlist_flat,	
				mergeCursor);				 		
		
		adapter.rowHeight  = DisplayUtil.dpToPx(this, rowHeight);
		adapter.textScale = (float) (rowHeight * 0.5);
		
		attachAdapter(adapter);
	}
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base is not ready, this returns before specialFolders is built or any query
		// runs.
		if (!isReady()) return;
		AnalyticsHelper.getInstance().logSelectFolder();
		this.currentFolder = "\u25ba";
		
		// Fixed entries listed before the folders
		String[] columns = new String[] {"_id", "folder"};
		specialFolders = new MatrixCursor(columns);
		// Row ids -1, -2 and -3 are matched by onListItemSelected. The -2 row is left out when the
		// caller sets hide_recycle_bin, so the fixed-row count is 2 or 3.
		specialFolders.addRow(new Object[] { -1, "\u25b2" });
		if (!getIntent().getBooleanExtra("hide_recycle_bin", false)) {
			specialFolders.addRow(new Object[] { -2, "\u25bc" });
		}
		specialFolders.addRow(new Object[] { -3, "\u25ba" });
		
		loadFolders();
		
		// The help text opens after one second, and only if its version is newer than the one
		// recorded.
		new Handler().postDelayed(() -> HelpScreen.showOnce(this, R.raw.help_folders_flat), 1000L);
		findViewById(R.id.folderListNavigationBar).setVisibility(View.GONE);
		findViewById(R.id.folderListAddFolderBar).setVisibility(View.GONE);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		// onStop closed the previous folder cursor, so every start needs a new query.
		loadFolders();
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		if ((folderCursor != null) && (!folderCursor.isClosed())) folderCursor.close();
	}
	
	@Override
	public final void onResume() {
		super.onResume();		
		this.currentFolder = "\u25ba";
	}	

	
	@Override
	public final void onListItemSelected(int position, long id) {		
		int specialFolderCount = specialFolders.getCount();
		// With three fixed rows, position 4 gives folder index 1, while position 1 gives -2 and
		// takes the fixed-row branch, which picks the value by id.
		int folderPosition = position - specialFolderCount;
		if (folderPosition < 0) {
			if (id == -3L) this.currentFolder = "\u25ba";
			if (id == -2L) this.currentFolder = "\u25bc";
			if (id == -1L) this.currentFolder = "\u25b2";
		} else {
			folderCursor.moveToPosition(folderPosition);
			this.currentFolder = folderCursor.getString(folderCursor.getColumnIndex("folder"));
		}
		showFolder(this.currentFolder);
	}
	

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// The -3 row gets a reduced menu from configureMenu; every other row uses the base menu.
		if (info.id == -3L) {
			configureMenu(menu, true, false, false, true);	
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}


	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info;
		try {
			info = (AdapterContextMenuInfo) item.getMenuInfo();
		} catch (Exception e) {
			// Menu info that is not an AdapterContextMenuInfo leaves the event unhandled here.
			return false;
		}
		
		if (info.id == -3L && item.getItemId() == R.id.cmdFolderBrowseFolder) {
			Uri folderFilter = DBFolders.getFolderUri("\u25ba");
			openFolder(folderFilter);
			return true;
		}
		
		String folderName = null;
		// For a fixed row, the offset position is negative, so moveToPosition fails and folderName
		// stays null.
		if ((folderCursor != null) 
				&& (folderCursor.moveToPosition(info.position - specialFolders.getCount()))) {
			folderName = folderCursor.getString(folderCursor.getColumnIndex("folder"));
		}
		
		int selectedItem = item.getItemId();
		if (selectedItem == R.id.cmdFolderBrowseFolder) {
			Uri folderFilter = DBFolders.getFolderUri(folderName);
			openFolder(folderFilter);
			
		} else if (selectedItem == R.id.cmdRenameFolder) {
			// The new name is read from the title view of the pressed row.
			TextView renameView = ((TextView)info.targetView.findViewById(R.id.tvFolderTitle));
			String newName = renameView.getText().toString();
			Uri oldFolderFilter = DBFolders.getFolderUri(folderName);
			renameFolder(oldFolderFilter, newName);
			
		} else if (selectedItem == R.id.cmdFolderConfigure) {
			navigateTo("\u25ba");
			
		} else {
			return super.onContextItemSelected(item);
		}
		
		return true;
	}
}
