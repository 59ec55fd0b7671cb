/*
 * Runs a mass import into the folder chosen with the system document-tree picker. The folder line
 * launches the picker, and onActivityResult turns the returned tree URI into targetFolder through
 * NotificationHelper.resolve. onSaveInstanceState and onRestoreInstanceState keep the target
 * across recreation. onResume enables the start button only when a target is known. The start and
 * cancel buttons go to ImportButtonListener, and onPause sets the cancelled flag on a running
 * importTask.
 */
package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import unnamed.ImportButtonListener;
import unnamed.ProgressHolder;
import unnamed.NotificationHelper;
import unnamed.VoiceNoteState;

public class MassImport extends NEActivity {
	
	public final Handler handler = new Handler();
	
	public Button startButton, cancelButton;

	public TextView statusText, folderNameText;
	
	/**
	 * The running import. onPause checks isAlive() and sets cancelled on it.
	 */
	public ProgressHolder importTask;
	
	public ProgressBar importProgress, busyIndicator;

	/**
	 * Null until a folder is picked or restored. onResume uses it to choose between the folder
	 * name and the placeholder text.
	 */
	public VoiceNoteState targetFolder;
	
	public String folderPath;
	
	public final static int defaultFlags = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.massimport);
		
		setToolbar((Toolbar) findViewById(R.id.massImportToolbar));
		setTitle(R.string.lblFolderMassImport);
		
		this.startButton = (Button) findViewById(R.id.bnStartStopImport);
		this.cancelButton = (Button) findViewById(R.id.bnCancelImport);
		this.folderNameText = (TextView) findViewById(R.id.tvMassImportFolderName);
		// The folder line picks the folder whose files are imported; onActivityResult keeps it.
		this.folderNameText.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 0));
		this.statusText = (TextView) findViewById(R.id.tvMassImportText);
		this.importProgress = (ProgressBar) findViewById(R.id.pbMassImport);
		this.busyIndicator = (ProgressBar) findViewById(R.id.pbBusyIndicator);
		this.cancelButton.setOnClickListener(new ImportButtonListener(this, (byte) 0));
		
		// The tag is Boolean.FALSE before any click, so code reading it always gets a Boolean.
		this.startButton.setTag(Boolean.FALSE);
		this.startButton.setOnClickListener(new ImportButtonListener(this, (byte) 1));
		
		Intent extras = getIntent();
		// Stores the folder name that getFolderName reads from the launching intent.
		folderPath = getFolderName(extras);
	}
	
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
	    	// Any RESULT_OK is taken as a picked tree, whatever the request code; the folder
	    	// picker is the only request started here.
	    	case Activity.RESULT_OK :
	    		targetFolder = NotificationHelper.resolve(this, data.getData());
		}		
	}
	
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the URI is stored, because the resolved object is rebuilt from it on restore.
		if (targetFolder != null) outState.putParcelable("FOLDER", targetFolder.uri);
	}


	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Uri folderUri = savedInstanceState.getParcelable("FOLDER");
		if (folderUri != null) targetFolder = NotificationHelper.resolve(this, folderUri);
	}


	@Override
	public final void onResume() {
		super.onResume();
		
		VoiceNoteState effectiveTarget = targetFolder;
		if (effectiveTarget != null) {
			this.folderNameText.setText(effectiveTarget.getDisplayName());
			this.startButton.setEnabled(true);
		} else {
			this.folderNameText.setText(R.string.lblFileSaveMode);
			// Without a target, the folder line shows a placeholder and the import cannot start.
			this.startButton.setEnabled(false);
		}
	}
	
	
	@Override
	public final void onPause() {
		if ((importTask != null) 
				&& (importTask.isAlive())) {
			// The flag is set before super.onPause, so a running import is told to stop whenever
			// the screen leaves the foreground.
			this.importTask.cancelled = true;
		}
		
		super.onPause();
	}
}
