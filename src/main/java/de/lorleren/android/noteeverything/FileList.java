/*
 * Lets the user browse external storage and pick a file, returning it as a file Uri in the
 * activity result. onCreate reads an optional extension filter from the launching intent and
 * restores the last folder, and onResume rebuilds the list through loadFileList for
 * mCurrentFolder, or the storage root when it is null. Tapping a directory changes mCurrentFolder
 * and reloads the list in place; tapping a file sends its Uri back with RESULT_OK and finishes.
 */
package de.lorleren.android.noteeverything;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import de.lorleren.android.noteeverything.FileSystemAdapter.FileSystemObject;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class FileList extends NEListActivity {
	public static final String EXTRA_EXTENSION_FILTER = "extension";
	String mCurrentFolder;
	String mExtensionFilter = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getListView().setFastScrollEnabled(true);
		// The filter is matched case-insensitively as a name suffix, so ".txt" accepts "A.TXT";
		// null accepts every readable, non-hidden entry.
		mExtensionFilter = getIntent().getStringExtra(EXTRA_EXTENSION_FILTER);
		if(savedInstanceState != null) {
			mCurrentFolder = savedInstanceState.getString("FOLDER");
		}
	    // Wir pruefen ob die SD-Card zur Verfuegung steht
	    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			    	// The dialog only informs; the activity keeps running and its listing is still
			    	// built on resume.
			    	new AlertDialog.Builder(FileList.this)
			    	.setTitle(R.string.sd_not_mounted)
			    	.setMessage(R.string.sd_not_mounted_text)
			    	.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {}
					})
					.show();
			    }
	}

	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so a folder restored in onCreate is shown and
		// changes made while away appear.
		this.loadFileList();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate, or the folder is lost on recreation.
		outState.putString("FOLDER", mCurrentFolder);
	}
	
	private void loadFileList() {
		// Wir holen uns einen File des aktuellen Ordners
		File pFile = (mCurrentFolder!= null? new File(mCurrentFolder) : Environment.getExternalStorageDirectory());
		this.setTitle(pFile.getAbsolutePath());
		ArrayList<FileSystemObject> lFiles = new ArrayList<FileSystemObject>();
		// At the filesystem root getParentFile returns null, so no parent-directory entry is added
		// there.
		File parent = pFile.getParentFile();
		if(parent != null) {
			FileSystemObject fso = new FileSystemObject(this.getText(R.string.parent_directory).toString(), true, parent.getAbsolutePath());
			lFiles.add(fso);
		}
		// Directories go through the same filter, so with an extension set a subfolder only shows
		// when its name ends with it.
		File[] files = pFile.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if(!pathname.isHidden() && pathname.canRead()) {
					if(mExtensionFilter!= null) {
						return pathname.getName().toLowerCase().endsWith(mExtensionFilter.toLowerCase());
					} else {
						return true;
					}
				}
				return false;
			}});
		// listFiles returns null when the path is not a readable directory, which leaves only the
		// parent entry.
		if(files != null) {
			for(int i = 0; i < files.length; i++) {
				File f = files[i];
				lFiles.add(new FileSystemObject(f.getName(), f.isDirectory(), f.getAbsolutePath()));
			}
		}
		FileSystemAdapter fsa = new FileSystemAdapter(this, lFiles);
		this.setListAdapter(fsa);
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		FileSystemAdapter fsa = ((FileSystemAdapter)this.getListAdapter());
		FileSystemObject f = fsa.getItem(position);
		if(f.isDirectory()) {
			mCurrentFolder = f.getPath();
			loadFileList();
		} else {
			// The launching intent is reused, so its extras go back to the caller along with the
			// chosen Uri.
			Intent i = getIntent();
			i.setData(Uri.fromFile(new File(f.getPath())));
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
