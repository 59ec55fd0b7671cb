/*
 * Settings screen for automatic backups. onCreate finds the widgets and fills the weekday and
 * retention spinners. onResume loads the stored values from the default SharedPreferences into the
 * widgets, and onPause writes the widget values back and then calls
 * BackupWorker.updateAutoBackupWorker. The backup directory is chosen through StorageAccessHelper,
 * and its result arrives in onActivityResult, which keeps a read/write grant and stores the tree
 * URI under "automatic_backup_document_uri". The shared Calendar mCal first produces the weekday
 * names, then converts between the stored millisecond time and the picker's hour and minute.
 */
package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import de.lorleren.android.noteeverything.util.DateFormatter;
import de.lorleren.android.noteeverything.util.StorageAccessHelper;
import de.lorleren.android.noteeverything.worker.BackupWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AutomaticBackups extends NEActivity {

    /**
     * Values stored under "automatic_backup_schedule_mode"; onPause stores MODE_DAILY when the
     * daily radio button is checked and MODE_WEEKLY otherwise.
     */
    public static final int MODE_DAILY = 0;
    public static final int MODE_WEEKLY = 1;

    public static final int DEFAULT_BACKUP_MODE = MODE_DAILY;
    public static final int DEFAULT_KEEP_BACKUPS = 7;

    /**
     * Retention choices: spinner position p means keeping p + 1 backups, so position 6 gives the
     * default of 7.
     */
    private static final String[] number_backups = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14" };

    private CheckBox chkUseAutomaticBackups;
    private Spinner spnWeekday;
    private Spinner spnNumberBackups;
    private RadioButton radDaily;
    private RadioButton radWeekly;
    private TimePicker tpTime;
    private TextView txtBackupLocation;
    private View permissionMissing;

    private Button btnPick;

    /**
     * Reused calendar: onCreate steps it through the weekdays to build labels, and onResume then
     * overwrites it with the stored backup time before onPause reads hour and minute back into it.
     */
    private Calendar mCal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.automatic_backup);
        setTitle(R.string.preference_automaticbackup);

        mCal = Calendar.getInstance();

        chkUseAutomaticBackups = findViewById(R.id.chkAutomaticBackup);
        radDaily = findViewById(R.id.radDaily);
        radWeekly = findViewById(R.id.radWeekly);
        spnWeekday = findViewById(R.id.spnWeekday);
        tpTime = findViewById(R.id.tpTime);
        spnNumberBackups = findViewById(R.id.spnKeepBackups);

        btnPick = findViewById(R.id.btnPick);

        txtBackupLocation = findViewById(R.id.txtBackupLocation);
        permissionMissing = findViewById(R.id.permission_missing);

        btnPick.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Passes null as the starting location, while btnGrant reopens the directory that
                // is currently stored.
                StorageAccessHelper.requestDirectoryGrant(AutomaticBackups.this, null);
            }
        });

        findViewById(R.id.btnGrant).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // An unset preference yields an empty string; the parsed result is compared with
                // Uri.EMPTY and replaced by null in that case.
                Uri uri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(AutomaticBackups.this).getString("automatic_backup_document_uri", ""));
                if(uri.equals(Uri.EMPTY)){
                    uri = null;
                }
                StorageAccessHelper.requestDirectoryGrant(AutomaticBackups.this, uri);
            }
        });

        // Reads the system 12/24-hour setting; only the value "24" switches the picker, so null or
        // any other value keeps its default view.
        String timeFormat = Settings.System.getString(getContentResolver(), "time_12_24");
        if("24".equals(timeFormat)) {
            tpTime.setIs24HourView(true);
        }

        List<String> weekdays = new ArrayList<String>(7);
        final DateFormatter formatter = new DateFormatter(AutomaticBackups.this);
        // Calendar.SUNDAY is 1 and SATURDAY is 7, so list index = DAY_OF_WEEK - 1, the mapping
        // onResume and onPause rely on for the stored weekday.
        for(int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            mCal.set(Calendar.DAY_OF_WEEK, i);
            weekdays.add(formatter.formatDay(mCal.getTime()));
        }

        ArrayAdapter<String> aa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, weekdays);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnWeekday.setAdapter(aa);

        aa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, number_backups);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnNumberBackups.setAdapter(aa);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // request code used for the directory grant
        if (requestCode != 52334) {
            return;
        }

        // A cancelled picker leaves the stored URI and the shown location unchanged.
        if (resultCode == RESULT_OK) {
            Uri uri = resultData.getData();

            if (uri != null) {
                // A persistable grant outlives this activity and device restarts, so the stored
                // URI stays usable later.
                getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString("automatic_backup_document_uri", uri.toString())
                        .apply();
                DocumentFile df = DocumentFile.fromTreeUri(this, uri);
                txtBackupLocation.setText(df.getName());
            } else {
                Toast.makeText(this, "Invalid backup directory", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        chkUseAutomaticBackups.setChecked(prefs.getBoolean("automatic_backup", true));
        // A missing preference parses to an empty Uri. Otherwise the label shows the directory
        // name when it is readable, or else the URI's last path segment.
        Uri documentUri = Uri.parse(prefs.getString("automatic_backup_document_uri", ""));
        if(documentUri != null && !documentUri.equals(Uri.EMPTY)) {
            DocumentFile df = DocumentFile.fromTreeUri(this, documentUri);
            if(df.canRead())
                txtBackupLocation.setText(df.getName());
            else
                txtBackupLocation.setText(documentUri.getLastPathSegment());
        } else {
            txtBackupLocation.setText(R.string.no_backup_dir_selected);
        }
        // The warning is shown only when a directory is stored but StorageAccessHelper reports no
        // grant for it.
        permissionMissing.setVisibility(!documentUri.equals(Uri.EMPTY) && !StorageAccessHelper.hasGrant(this, documentUri) ?
                View.VISIBLE : View.GONE);
        if(prefs.getInt("automatic_backup_schedule_mode", MODE_DAILY) == MODE_DAILY) {
            radDaily.setChecked(true);
            radWeekly.setChecked(false);
        } else {
            radDaily.setChecked(false);
            radWeekly.setChecked(true);
        }
        @SuppressWarnings("deprecation")
        long defaultTime = new Date(0, 0, 0, 21, 0).getTime();
        mCal.setTimeInMillis(prefs.getLong("automatic_backup_time", defaultTime));
        tpTime.setCurrentHour(mCal.get(Calendar.HOUR_OF_DAY));
        tpTime.setCurrentMinute(mCal.get(Calendar.MINUTE));
        // A stored weekday of 1..7 maps to position 0..6; for example, Sunday (1) selects position
        // 0.
        spnWeekday.setSelection(prefs.getInt("automatic_backup_weekday", Calendar.SUNDAY) - 1 /* weekday is 1 based */);
        // setSelection requires a valid id
        int numberBackups = prefs.getInt("automatic_backup_keepbackups", DEFAULT_KEEP_BACKUPS) - 1;
        if(numberBackups < 0)
            numberBackups = 0;
        if(numberBackups > 14)
            numberBackups = 14;
        spnNumberBackups.setSelection(numberBackups);
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("automatic_backup", chkUseAutomaticBackups.isChecked());
        editor.putInt("automatic_backup_schedule_mode", (radDaily.isChecked() ? MODE_DAILY : MODE_WEEKLY));
        // Positions are converted back to 1-based values: weekday position 0 stores Sunday (1),
        // and retention position 6 stores 7.
        editor.putInt("automatic_backup_weekday", spnWeekday.getSelectedItemPosition() + 1);
        editor.putInt("automatic_backup_keepbackups", spnNumberBackups.getSelectedItemPosition() + 1);
        // Only hour and minute are replaced; the other calendar fields keep the value loaded in
        // onResume, so the stored millis carry that date.
        mCal.set(Calendar.HOUR_OF_DAY, tpTime.getCurrentHour());
        mCal.set(Calendar.MINUTE, tpTime.getCurrentMinute());
        editor.putLong("automatic_backup_time", mCal.getTimeInMillis());

        // commit writes synchronously, so the new values are persisted before the worker update
        // below runs.
        editor.commit();
        BackupWorker.Companion.updateAutoBackupWorker(this, true);
    }

}
