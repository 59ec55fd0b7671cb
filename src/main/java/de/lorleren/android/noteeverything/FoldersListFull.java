/*
 * Shows one level of the folder tree, which can be walked with the up button, the back key or by
 * picking folders, and offers per-folder actions. onCreate wires the buttons, picks the starting
 * folder and calls loadFolders. loadFolders queries the subfolders of currentFolder and counts its
 * notes. It then puts one row for currentFolder itself ahead of the subfolders and stores the
 * merged cursor in folderCursor, so list positions index that cursor directly. Moving a folder
 * stores it in pendingFolder, opens a folder picker, and rewrites the folder's path in
 * onActivityResult once the new parent comes back. The button-bar visibility is saved to
 * preferences on pause and read back on create.
 */
package de.lorleren.android.noteeverything;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.lorleren.android.noteeverything.provider.DBFolders;
import de.lorleren.android.noteeverything.provider.Folders;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;

import unnamed.NotesProviderContract;
import unnamed.NavigationClickListener;
import unnamed.ButtonListener;
import unnamed.FoldersAdapter;

public class FoldersListFull extends FoldersListBase {
	/**
	 * Views looked up once in onCreate. loadFolders, setButtonBarVisible and onPause use them
	 * afterwards.
	 */
	public View backButton, buttonBar;
	
	public ImageView toggleIcon;
	
	public TextView titleView;
	
	public ImageButton addButton, recycleBinButton, homeButton, upButton, editButton;
	
	/**
	 * Holds the single leading row for currentFolder. loadFolders rebuilds it on every call.
	 */
	public MatrixCursor specialFolders = null;
	
	/**
	 * Folder chosen for a move. It is set when the picker is started and read when its result
	 * arrives.
	 */
	public String pendingFolder = null;
	
	public final static int defaultFlag = 0;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before isReady(), so it applies even when the method
		// returns early.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!isReady()) return;
		AnalyticsHelper.getInstance().logSelectFolder();
		Intent intent = getIntent();
		
		this.backButton = findViewById(R.id.folderListNavigationBar);
		this.buttonBar = findViewById(R.id.folderListAddFolderBar);
		this.toggleIcon = (ImageView) findViewById(R.id.folderListToggleIcon);
		this.titleView = (TextView) findViewById(R.id.tvFolderTitle);
		
		this.upButton = (ImageButton) findViewById(R.id.bnFolderUp);
		this.addButton = (ImageButton) findViewById(R.id.bnCreateFolder);
		this.editButton = (ImageButton) findViewById(R.id.bnEditFolder);
		this.recycleBinButton = (ImageButton) findViewById(R.id.bnRecycleBin);
		this.homeButton = (ImageButton) findViewById(R.id.bnRootFolder);
		
		// The byte passed to each ButtonListener tells the buttons apart, from 0 for the
		// navigation bar to 4 for the add button.
		this.backButton.setOnClickListener(new ButtonListener(this, (byte) 0));
		this.editButton.setOnClickListener(new ButtonListener(this, (byte) 1));
		this.recycleBinButton.setOnClickListener(new ButtonListener(this, (byte) 2));
		// The button stays in the layout but is hidden when the caller asks to hide the recycle
		// bin.
		if (intent.getBooleanExtra("hide_recycle_bin", false)) {
			this.recycleBinButton.setVisibility(View.INVISIBLE);
		}
		this.upButton.setOnClickListener(new ButtonListener(this, (byte) 3));
		this.addButton.setOnClickListener(new ButtonListener(this, (byte) 4));
		this.homeButton.setOnClickListener(new NavigationClickListener((byte) 1));
		
		if (intent.hasExtra("current_folder")) {
			// The list opens at the parent of the passed folder, not at the folder itself.
			this.currentFolder = DBFolders.getParent(intent.getStringExtra("current_folder"));
		} 
		if ((currentFolder == null) || ("\u25b2".equals(currentFolder)) || ("\u25bc".equals(currentFolder))) {
			this.currentFolder = "\u25ba";
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isButtonBarVisible = prefs.getBoolean("folder_button_bar_visible", true);
		// Restores the visibility that onPause last saved; the default is visible.
		setButtonBarVisible(isButtonBarVisible);
		
		loadFolders();
		
		new Handler().postDelayed(() -> HelpScreen.showOnce(this, R.raw.help_folders), 1000L);
	}
		
	@Override
	public final void loadFolders() {
		// Up is enabled only below depth 0.
		this.upButton.setEnabled(DBFolders.getDepthLevel(this.currentFolder) > 0);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ContentResolver cr = getContentResolver();
		int sortOrderIndex = Integer.parseInt(prefs.getString("folder_sortorder", "0"));
		String[] sortOrders = DBFolders.SORT_ORDERS;
		if ((sortOrderIndex < 0) || (sortOrderIndex >= sortOrders.length)) sortOrderIndex = 0;
		
		// The previous merged cursor is kept so it can be closed after the new adapter is
		// attached. Closing it earlier would leave the list on a closed cursor.
		Cursor oldCursor = this.folderCursor;
		this.folderCursor = cr.query(
				DBFolders.CONTENT_URI, 
				null, 
				this.currentFolder, 
				null, 
				sortOrders[sortOrderIndex]);
		

		// The folder path is URI-encoded so it becomes a single path segment of the count URI.
		String countParam = Uri.encode(this.currentFolder);
		Cursor countCursor = cr.query(
				NotesProviderContract.FOLDERS_URI.buildUpon().appendEncodedPath(countParam).build(), 
				NotesProviderContract.COUNT_PROJECTION, 
				null, 
				null, 
				null);
		// The note count is the number of rows the count query returns. It stays 0 when the
		// provider returns no cursor.
		int noteCount = 0;
		if (countCursor != null) {
			noteCount = countCursor.getCount();
			countCursor.close();
		}
		
		// Ten is added to the preferred size, so the default of 50 gives 60.
		int rowHeight = Integer.valueOf(prefs.getString("folder_row_size", "50")) + 10;
		
		String title = Folders.getHumanReadablePath(this, this.currentFolder);
		this.titleView.setText(title);
				
		// Entry for the current folder itself, listed before its subfolders
		String[] columns = new String[] {"_id", "folder", "count"};
		this.specialFolders = new MatrixCursor(columns);
		// The current-folder row gets id -2 below the top level and -1 at depth 0.
		// onCreateContextMenu and onContextItemSelected check for -1.
		if (DBFolders.getDepthLevel(this.currentFolder) > 0) {
			MatrixCursor.RowBuilder row = this.specialFolders.newRow();
			row.add(-2).add(this.currentFolder).add(noteCount);
		} else {
			MatrixCursor.RowBuilder row = this.specialFolders.newRow();
			row.add(-1).add(this.currentFolder).add(noteCount);
		}
		

		// After this, position 0 is the current folder and subfolder k is at position k+1. onStop
		// closes this merged cursor.
		this.folderCursor = new MergeCursor(new Cursor[] {this.specialFolders, this.folderCursor});

		FoldersAdapter adapter = new FoldersAdapter(
				this,
				this,
				rowHeight, 
				this.folderCursor);				 		
		attachAdapter(adapter);
		if ((oldCursor != null) && (!oldCursor.isClosed())) oldCursor.close();
		
	}
	
	
	@Override
	public final void onPause() {
		super.onPause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Saves whether the bar is currently shown, for the next onCreate.
		editor.putBoolean("folder_button_bar_visible", buttonBar.getVisibility() == View.VISIBLE);
		// commit writes synchronously, so the value is stored before the pause finishes.
		editor.commit();
	}
	
	public final void setButtonBarVisible(boolean visible) {
		if (visible) {
			// The toggle icon points down while the bar is shown and up while it is hidden.
			buttonBar.setVisibility(View.VISIBLE);
			toggleIcon.setImageResource(R.drawable.ic_arrow_down);
		} else {
			buttonBar.setVisibility(View.GONE);
			toggleIcon.setImageResource(R.drawable.ic_arrow_up);
		}
	}
	
	
	@Override
	public final void onStart() {
		super.onStart();
		// onStop closes folderCursor, so every start queries again.
		loadFolders();
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		if ((folderCursor != null) && (!folderCursor.isClosed())) folderCursor.close();
	}
	
	@Override
	public final void onListItemSelected(int position, long id) {
		FoldersAdapter adapter = (FoldersAdapter) this.adapter;
		Cursor cursor = adapter.getCursor();
		// The position needs no offset because the adapter cursor includes the leading row, so
		// position 0 shows currentFolder itself.
		cursor.moveToPosition(position);
		String folderName = cursor.getString(folderCursor.getColumnIndex("folder"));
		this.showFolder(folderName);
	}
	

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// Only the top-level current-folder row gets the reduced menu; all other rows get every
		// option.
		if (info.id == -1L) {
			configureMenu(menu, true, false, false, true);	
		} else {
			configureMenu(menu, true, true, true, true);
		}
	}


	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		
		AdapterContextMenuInfo info;
		try {
			info = (AdapterContextMenuInfo) item.getMenuInfo();
		} catch (Exception e) {
			return false;
		}
		
		if (info.id == -1L && item.getItemId() == R.id.cmdFolderBrowseFolder) {
			Uri folderFilter = DBFolders.getFolderUri("\u25ba");
			openFolder(folderFilter);
			return true;
		}
		
		String folderName = null;
		// folderCursor is the merged cursor, so info.position is used as is; position 0 yields
		// currentFolder.
		if ((folderCursor != null) 
				&& (folderCursor.moveToPosition(info.position))) {
			folderName = folderCursor.getString(folderCursor.getColumnIndex("folder"));
		}
		
		int selectedItem = item.getItemId();
		if (selectedItem == R.id.cmdFolderBrowseFolder) {
			Uri folderFilter = DBFolders.getFolderUri(folderName);
			openFolder(folderFilter);
			
		} else if (selectedItem == R.id.cmdRenameFolder) {
			// The new name is taken from the title view of the pressed row.
			TextView renameView = ((TextView)info.targetView.findViewById(R.id.tvFolderTitle));
			String newName = renameView.getText().toString();
			Uri oldFolderFilter = DBFolders.getFolderUri(folderName);
			renameFolder(oldFolderFilter, newName);
			
		} else if (selectedItem == R.id.cmdMoveFolder) {
			// The move finishes in onActivityResult under the same request code, using the folder
			// stored here.
			pendingFolder = folderName;
			Intent browseIntent = new Intent(this, FoldersList.class);
			browseIntent.setAction(Intent.ACTION_PICK);
			browseIntent.setData(Uri.parse("content://dummy"));
			// The picker starts at the current folder's location and shows a hint to choose the
			// new parent.
			browseIntent.putExtra("current_folder", currentFolder);
			browseIntent.putExtra("hint_text", R.string.lblChooseNewParent);
			startActivityForResult(browseIntent, R.id.cmdMoveFolder);
			
		} else if (selectedItem == R.id.cmdFolderConfigure) {
			navigateTo(folderName == null ? "\u25ba" : folderName);
			
		} else if (selectedItem == R.id.cmdFolderCreateShortcut) {
			
			
			Intent intent = new Intent();
			// The launcher installs the shortcut named by this broadcast action. The inner intent
			// is the action the shortcut will run.
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			
			Intent showFolderIntent = new Intent();
			// The shortcut opens this folder through an ACTION_VIEW intent with this MIME type and
			// the folder path as an extra.
			showFolderIntent.setType("vnd.android.cursor.item/noteeverything.folder");
			showFolderIntent.setAction(Intent.ACTION_VIEW);
			showFolderIntent.putExtra("folder", folderName);

			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, showFolderIntent);
			
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			
			// The shortcut label comes from Folders.getFoldername, not from the full path.
			String displayName = Folders.getFoldername(this, folderName);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, displayName);
			
			sendBroadcast(intent);
			Toast t = Toast.makeText(this, R.string.lblDoneCreatingShortcut, Toast.LENGTH_SHORT);
			t.show();	
			
		} else {
			return super.onContextItemSelected(item);
		}
		
		return true;
	}
	
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == R.id.cmdMoveFolder) && (data != null)) {
			Bundle extras = data.getExtras();
			if ((extras != null) && extras.containsKey("folder")) {
				String newParent = extras.getString("folder");
				ContentValues updateValues = new ContentValues();
				// Nothing changes without a stored folder and a returned parent, or when the
				// folder is picked as its own parent.
				if ((pendingFolder != null) 
						&& (newParent != null)
						&& (!pendingFolder.equals(newParent))) {
					String folderName = Folders.getFoldername(this, pendingFolder);
					if (!newParent.endsWith("\u25ba")) {
						folderName = "\u25ba" + folderName;
					}
					String newName = new StringBuilder(newParent)
						.append(folderName)
						.toString();
					updateValues.put("folder", newName);
					// The provider row is found by the old path and gets the new path in its
					// folder column.
					getContentResolver().update(DBFolders.getFolderUri(pendingFolder), updateValues, null, null);
					Toast.makeText(this, R.string.lblFolderMoved, Toast.LENGTH_SHORT).show();
				}
			}
			// A move result never reaches super, whether or not the update ran.
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (DBFolders.getDepthLevel(currentFolder) > 0)) {
			currentFolder = DBFolders.getParent(currentFolder);
			loadFolders();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
