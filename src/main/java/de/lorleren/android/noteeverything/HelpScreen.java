package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import unnamed.ClearDatabaseHolder;
import unnamed.HelpLoadTask;

public class HelpScreen extends NEActivity {
	
	public TextView titleText, bodyText;	

	public Button closeButton;
	
	public ProgressBar progressBar;
		
	public static final HashMap helpTexts = new HashMap();
	static {
		helpTexts.put(R.string.lblHelpSelectDefaultFolder, 0);
		helpTexts.put(R.string.lblHelpWelcome, 1);
		helpTexts.put(R.string.lblHelpFolderBrowsing, 0);
		helpTexts.put(R.string.lblHelpTopLevelFolders, 0);
	}
	

	/**
	 * Set up the help window without a title and start loading its content
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getToolbarHelper().setVisibilityMode(1);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helpscreen);
		this.closeButton = (Button) findViewById(R.id.bnClose);
		this.titleText =(TextView) findViewById(R.id.tvHelpTitle);
		this.bodyText = (TextView) findViewById(R.id.tvHelpText);
		this.progressBar = (ProgressBar) findViewById(R.id.pbBusyIndicator);

		this.closeButton.setOnClickListener(new ClearDatabaseHolder(this, (byte) 7));
		
		Intent intent = getIntent();
		int helpId = intent.getIntExtra("help_id", -1);
		if (helpId == -1) this.finish();
		new HelpLoadTask(this).execute(helpId);
	}
}
