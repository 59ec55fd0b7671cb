package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
		helpTexts.put(R.raw.help_folders, 0);
		helpTexts.put(R.raw.help_text_pro, 1);
		helpTexts.put(R.raw.help_folders_flat, 0);
		helpTexts.put(R.raw.help_top_level_folders, 0);
	}
	

	/**
	 * Set up the help window without a title and start loading its content
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getDelegate().requestWindowFeature(1);
		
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

	/**
	 * Opens the help screen for a raw help text when its version in helpTexts is newer than the one
	 * recorded in the help_screens prefs (ViewActionRunnable kind 2, posted by the screens that
	 * show a help text once). A missing preference reads as -1, so the first call shows it.
	 */
	public static void showOnce(NEActivity context, int i) {
		SharedPreferences prefs = context.getSharedPreferences("help_screens", 0);
		String prefName = context.getResources().getResourceEntryName(i);
		int shownVersion = prefs.getInt(prefName, -1);
		Integer helpVersion = (Integer) helpTexts.get(i);
		if (helpVersion == null || shownVersion >= helpVersion.intValue()) {
			return;
		}
		Intent helpIntent = new Intent(context, HelpScreen.class);
		helpIntent.putExtra("help_id", i);
		context.startActivity(helpIntent);
		if (i == R.raw.help_text_pro) {
			try {
				Intent rebootalarm = new Intent();
				rebootalarm.setAction("de.lorleren.android.noteeverything.setup_after_reboot");
				rebootalarm.setClass(context, MultiReceiver.class);
				// A failure to broadcast is logged and swallowed. The help screen has already
				// started by then.
				context.sendBroadcast(rebootalarm);
			} catch (Exception ex) {
				Log.e("Note Everything Pro", "Call to MultiReceiver not successfull, maybe free version is not installed?");
				Log.e("Note Everything Pro", ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
}
