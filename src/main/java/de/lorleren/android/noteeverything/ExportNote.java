/*
 * Writes a note's body text to a .txt file in the external storage root and can copy its
 * attachment beside it under the same base name. onCreate builds the form and closes when the
 * intent carries no URI. onResume reloads the note from that URI each time and fills the form,
 * closing if the note cannot be loaded. The export button runs export, which cleans the entered
 * name, writes the files, shows a toast for success or failure and finishes in both cases. The
 * filename, folder text and checkbox survive recreation through the saved state keys.
 */
package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.lorleren.android.noteeverything.provider.Note;
import de.lorleren.android.noteeverything.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ExportNote extends NEActivity {
	private final static String IC_FILE = "file";
	private final static String IC_FOLDER = "folder";
	private final static String IC_ATTACH = "attach";
	
	Note mNote;
	private Button btnPick;
	private Button btnExport;
	private Uri mUri;
	private EditText txtFilename;
	private EditText txtPassword;
	private CheckBox chkSaveAttachment;
	private TextView txtFolder;
	private String mFolder;
	private String mFilename;
	/**
	 * Set once a filename is in the field. fillUI then writes the note title only the first time
	 * and does not overwrite user input or a restored name on later resumes.
	 */
	private boolean mFilenameSet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.export_note);
		setContentView(R.layout.exportnote);
		
		txtFilename = (EditText) findViewById(R.id.txtFilename);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		chkSaveAttachment = (CheckBox) findViewById(R.id.chkAttachment);
		txtFolder = (TextView) findViewById(R.id.txtFolder);
		
		btnPick = (Button) findViewById(R.id.btnPick);
		btnExport = (Button) findViewById(R.id.btnExport);
		
		btnPick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		btnExport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				export();
			}
			
		});
		
		if(getIntent().getData() == null) {
			finish();
			return;
		}
		mUri = getIntent().getData();
		
		mFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	private void fillUI() {
		if(!mFilenameSet) {
			txtFilename.setText(mNote.getTitle());
			mFilenameSet = true;
		}
		txtFolder.setText(mFolder);
		// The attachment box and password field are usable only for notes that have an attachment
		// or are encrypted.
		chkSaveAttachment.setEnabled(mNote.hasAttachment());
		txtPassword.setEnabled(mNote.isEncrypted());
	}
	
	private void export() {
		mFilename = txtFilename.getText().toString();
		// Path separators, colons and wildcard characters become underscores; for example,
		// "a/b:c?" turns into "a_b_c_".
		mFilename = mFilename.replace("/", "_");
		mFilename = mFilename.replace("\\", "_");
		mFilename = mFilename.replace(":", "_");
		mFilename = mFilename.replace("?", "_");
		mFilename = mFilename.replace("*", "_");
		
		// The .txt check ignores case, so "Notes.TXT" is kept as it is and "Notes" becomes
		// "Notes.txt".
		if(mFilename.toLowerCase().endsWith(".txt") == false) {
			mFilename += ".txt";
		}
		
		try
		{
			File outfile = new File(mFolder, mFilename);
			FileWriter out = new FileWriter(outfile);
			BufferedWriter outStream = new BufferedWriter(out);
			try {
				outStream.write(mNote.getBodyStringRepresentation());
			} finally {
				outStream.close();
			}
			
			if(chkSaveAttachment.isChecked()) {
				String ext = mNote.getAttachmentExtension();
				if(ext != null) {
					// Replaces the four-character .txt ending, which the check above guarantees,
					// with the attachment extension so both files share one base name.
					String out_filename = mFilename.substring(0, mFilename.length() - 4) + ext;
					File outfile_binary = new File(mFolder, out_filename);
					FileUtil.copyFile(mNote.getBinaryUri(), outfile_binary.getAbsolutePath());
				}
			}
			
			Toast.makeText(ExportNote.this, R.string.successfully_exported, Toast.LENGTH_SHORT).show();
		}
		catch(IOException e) {
			Toast.makeText(ExportNote.this, R.string.error_writing_file, Toast.LENGTH_SHORT).show();
		}
		
		finish();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mNote = Note.fromUri(this, mUri);
		if( mNote != null) {
			fillUI();
		} else {
			finish();
		}
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		txtFilename.setText(savedInstanceState.getString(IC_FILE));
		mFilenameSet = true;
		txtFolder.setText(savedInstanceState.getString(IC_FOLDER));
		chkSaveAttachment.setChecked(savedInstanceState.getBoolean(IC_ATTACH));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(IC_FILE, txtFilename.getText().toString());
		outState.putString(IC_FOLDER, txtFolder.getText().toString());
		outState.putBoolean(IC_ATTACH, chkSaveAttachment.isChecked());		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
