package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import de.lorleren.android.noteeverything.provider.DBFolders;
import de.lorleren.android.noteeverything.provider.Folders;
import de.lorleren.android.noteeverything.provider.NoteEverythingProvider;

/**
 * What the hierarchical and the flat folders list share: the list screen, opening or picking a
 * folder (ACTION_PICK answers the caller with the extra "folder" and the caller's data), renaming
 * and deleting a folder, and the context menu's entries.
 */
public abstract class FoldersListBase extends NEActivity {
	public Cursor folderCursor;
	public String currentFolder = DBFolders.SEPARATOR;
	public ListAdapter adapter;
	public ListView listView;

	public abstract void loadFolders();

	public abstract void onListItemSelected(int position, long id);

	/** Lays out the screen; false when the activity is already finishing. */
	public final boolean isReady() {
		if (isFinishing()) return false;
		setContentView(R.layout.folders_list);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		int hint = getIntent().getIntExtra("hint_text", 0);
		setTitle(hint != 0 ? hint : R.string.select_folder);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener((parent, view, position, id) -> onListItemSelected(position, id));
		registerForContextMenu(listView);
		return true;
	}

	public final void attachAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	/** In pick mode the folder is the answer; otherwise its notes are shown. */
	public final void showFolder(String folder) {
		if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
			setResult(RESULT_OK, new Intent().setData(getIntent().getData()).putExtra("folder", folder));
			finish();
		} else {
			openFolder(DBFolders.getFolderUri(folder));
		}
	}

	public final void openFolder(Uri folderUri) {
		startActivity(new Intent(this, NotesList.class).putExtra("folder", NoteEverythingProvider.getFolderFromUri(folderUri)));
	}

	public final void renameFolder(Uri folderUri, String name) {
		startActivity(new Intent(this, EditFolder.class).setAction(Intent.ACTION_EDIT).setData(folderUri).putExtra("folder", name));
	}

	public final void navigateTo(String folder) {
		currentFolder = folder;
		loadFolders();
	}

	/** Browse; rename and delete; move and shortcut; subfolders. */
	public final void configureMenu(ContextMenu menu, boolean browse, boolean rename, boolean move, boolean configure) {
		if (browse) menu.add(0, R.id.cmdFolderBrowseFolder, 0, R.string.general_open);
		if (rename) {
			menu.add(0, R.id.cmdRenameFolder, 0, R.string.rename);
			menu.add(0, R.string.delete, 0, R.string.delete);
		}
		if (move) {
			menu.add(0, R.id.cmdMoveFolder, 0, R.string.menu_move);
			menu.add(0, R.id.cmdFolderCreateShortcut, 0, R.string.create_shortcut);
		}
		if (configure) menu.add(0, R.id.cmdFolderConfigure, 0, R.string.show_subfolders);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The fixed entries (all notes, the recycle bin) can only be opened.
		boolean folder = ((AdapterContextMenuInfo) menuInfo).id >= 0;
		configureMenu(menu, true, folder, false, false);
	}

	/** Deletes the folder after asking; its notes and subfolders' notes go to the recycle bin. */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != R.string.delete) return super.onContextItemSelected(item);
		Cursor row = (Cursor) adapter.getItem(((AdapterContextMenuInfo) item.getMenuInfo()).position);
		String folder = row.getString(row.getColumnIndex("folder"));
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.really_delete, Folders.getHumanReadablePath(this, folder)))
				.setPositiveButton(R.string.delete, (dialog, which) -> {
					getContentResolver().delete(DBFolders.getFolderUri(folder), null, null);
					loadFolders();
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.string.insert_folder, 0, R.string.insert_folder).setIcon(R.drawable.ic_48_menu_add);
		return super.onCreateOptionsMenu(menu);
	}

	/** A new folder goes into the folder shown. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.string.insert_folder) return super.onOptionsItemSelected(item);
		startActivity(new Intent(this, EditFolder.class).setAction(Intent.ACTION_INSERT).putExtra("folder", currentFolder));
		return true;
	}
}
