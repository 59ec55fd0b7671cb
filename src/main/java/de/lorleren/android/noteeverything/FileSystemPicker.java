/*
 * Lets the user browse the external storage tree and hand a chosen folder or file back to the
 * caller of startActivityForResult. onCreate checks the intent action, reads the optional
 * extension filter, and resolves the starting folder from saved state, the EXTRA_INITIAL_FOLDER
 * extra or the storage root. onResume then calls populateListView, which lists the entries of
 * mCurrentFolder. A row click stores that row's path in mCurrentFolder and rebuilds the view, so
 * mCurrentFolder is the shared state all methods read. doPick returns the selection both as data
 * Uri and as EXTRA_FILE and finishes with RESULT_OK.
 */
package de.lorleren.android.noteeverything;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * ListActivity which shows a filesystem which can be navigated by the user. The
 * user can either select a folder or a file. Starting this activity can be done
 * with an startActivityForResult-Intent with the action ACTION_PICK_FOLDER or
 * ACTION_PICK_FILE. Optionally an extra can be set which indicates the initial
 * folder - otherwise the root of the sdcard will be displayed.
 */
public class FileSystemPicker extends NEListActivity {

	public static final String ACTION_PICK_FOLDER = "de.lorleren.android.noteeverything.filesystempicker.pick_folder";
	public static final String ACTION_PICK_FILE = "de.lorleren.android.noteeverything.filesystempicker.pick_file";

	public static final String EXTRA_INITIAL_FOLDER = "initial_folder";
	public static final String EXTRA_EXTENSION_FILTER = "extension";

	public static final String EXTRA_FILE = "file";

	/**
	 * Intent action captured in onCreate; the later branches compare it with the two picker
	 * actions to decide filtering, row clicks and whether the pick button is enabled.
	 */
	private String action;

	protected static final String IC_CURRENT_FOLDER = "current_folder";

	private TextView txtCurrentFolder;
	private Button btnPick;

	/**
	 * Suffix from EXTRA_EXTENSION_FILTER, compared case-insensitively with file names; null means
	 * no suffix filtering.
	 */
	private String mExtensionFilter = null;

	/**
	 * Absolute path of the current selection. In file mode it holds a file path once a file row is
	 * clicked; it survives recreation under IC_CURRENT_FOLDER.
	 */
	private String mCurrentFolder;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filesystempicker);

		getListView().setFastScrollEnabled(true);

		txtCurrentFolder = (TextView) findViewById(R.id.txtCurrentFolder);
		btnPick = (Button) findViewById(R.id.btnPick);
		btnPick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPick();
			}
		});

		Intent intent = getIntent();
		action = intent.getAction();

		// Any action other than the two picker actions cancels the activity straight away.
		if (ACTION_PICK_FILE.equals(action)) {
			setTitle(R.string.pick_a_file);
		} else if (ACTION_PICK_FOLDER.equals(action)) {
			setTitle(R.string.pick_a_folder);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}

		mExtensionFilter = intent.getStringExtra(EXTRA_EXTENSION_FILTER);

		// Saved instance state takes precedence over the initial-folder extra, so a recreated
		// activity keeps the user's place.
		if (savedInstanceState != null) {
			mCurrentFolder = savedInstanceState.getString(IC_CURRENT_FOLDER);
		} else {
			mCurrentFolder = intent.getStringExtra(EXTRA_INITIAL_FOLDER);
		}

		File initial;
		if (mCurrentFolder != null) {
			initial = new File(mCurrentFolder);
		} else {
			initial = Environment.getExternalStorageDirectory();
		}
		// A path that is not a directory, whether a file or a missing path, is replaced by its
		// parent, so /sdcard/notes/a.zip starts the view in /sdcard/notes.
		if (!initial.isDirectory()) {
			mCurrentFolder = initial.getParentFile().getAbsolutePath();
		} else {
			mCurrentFolder = initial.getAbsolutePath();
		}

		// When external storage is not mounted only a notice is shown; the activity stays open and
		// lists whatever the folder yields.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {

			new AlertDialog.Builder(this)
					.setTitle(R.string.sd_not_mounted)
					.setMessage(R.string.sd_not_mounted_text)
					.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the selection so onCreate can restore it.
		outState.putString(IC_CURRENT_FOLDER, mCurrentFolder);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding here refreshes the listing every time the activity returns to the foreground.
		populateListView();
	}

	/**
	 * Updates the header and the pick button for mCurrentFolder, and replaces the list adapter
	 * only when it is a directory; with a file selected, the previous listing stays so another
	 * entry can still be clicked.
	 */
	protected void populateListView() {
		File root = new File(mCurrentFolder);
		txtCurrentFolder.setText(root.getAbsolutePath());
		// The pick button is enabled only when the selection matches the mode: a file in file
		// mode, a directory in folder mode.
		btnPick.setEnabled((ACTION_PICK_FILE.equals(action) && root.isFile())
				|| (ACTION_PICK_FOLDER.equals(action) && root.isDirectory()));

		if (root.isDirectory()) {
			ArrayList<FileSystemAdapter.FileSystemObject> lFiles = new ArrayList<FileSystemAdapter.FileSystemObject>();
			File parent = root.getParentFile();
			// A parent-directory row is added first unless root is the filesystem root, giving
			// upward navigation through the same click handler.
			if (parent != null) {
				FileSystemAdapter.FileSystemObject fso = new FileSystemAdapter.FileSystemObject(getText(
						R.string.parent_directory).toString(), true, parent
						.getAbsolutePath());
				lFiles.add(fso);
			}

			File[] files = root.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					boolean accepted = true;
					// Folder mode keeps only directories, hidden ones included. File mode drops
					// hidden or unreadable entries and applies the extension filter to files only,
					// so subdirectories stay navigable.
					if (ACTION_PICK_FOLDER.equals(action)) {
						accepted &= pathname.isDirectory();
					} else {
						accepted &= !pathname.isHidden()
								&& pathname.canRead();

						if (mExtensionFilter != null && !pathname.isDirectory())
							accepted &= pathname.getName().toLowerCase()
									.endsWith(mExtensionFilter.toLowerCase());
					}
					return accepted;
				}
			});

			// listFiles returns null when the directory cannot be read; the list then holds only
			// the parent row.
			if (files != null) {
				Arrays.sort(files, new FileSorter());

				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					lFiles.add(new FileSystemAdapter.FileSystemObject(f.getName(), f
							.isDirectory(), f.getAbsolutePath()));
				}
			}

			FileSystemAdapter fsa = new FileSystemAdapter(this, lFiles);
			setListAdapter(fsa);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		FileSystemAdapter fsa = (FileSystemAdapter) getListAdapter();
		// In folder mode clicks on file rows are ignored; in file mode any row, file or directory,
		// becomes the new selection.
		if ((ACTION_PICK_FOLDER.equals(action) && fsa.getItem(position)
				.isDirectory())
				|| !ACTION_PICK_FOLDER.equals(action)) {
			mCurrentFolder = fsa.getItem(position).getPath();
		}

		populateListView();
	}

	protected void doPick() {
		Intent result = new Intent();

		File f = new File(mCurrentFolder);
		
		// In folder mode a selection that is not a directory is returned as its parent.
		if(ACTION_PICK_FOLDER.equals(action) && !f.isDirectory()) {
			f = f.getParentFile();
		}
		
		result.setData(Uri.fromFile(f));
		result.putExtra(EXTRA_FILE, f.getAbsolutePath());

		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Puts directories before files and sorts each group by name ignoring case, e.g. Docs, music,
	 * a.zip, B.txt.
	 */
	private class FileSorter implements Comparator<File> {

		@Override
		public int compare(File object1, File object2) {
			return object1.isDirectory() == object2.isDirectory() ? object1
					.getName().compareToIgnoreCase(object2.getName())
					: object1.isDirectory() ? -1 : 1;
		}
	}
}
