/*
 * Checks what NoteEverythingApp.onCreate leaves behind: the helper singletons, the version as an
 * analytics user property, the stored version and theme, the notification channels and the
 * JanitorWorker unique work. One test calls onCreate again by hand to show that the after-reboot
 * broadcast is sent only once. Another runs UpgradeMigration directly, from version 150 to 226, on
 * settings stored in the old format.
 */
package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.CrashlyticsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import de.lorleren.android.noteeverything.billing.BillingService;
import unnamed.UpgradeMigration;

/** The app start (NoteEverythingApp.onCreate, which Robolectric runs before each test). */
@RunWith(RobolectricTestRunner.class)
public class NoteEverythingAppTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	/**
	 * The cast works because Robolectric creates the application class named in the manifest, and
	 * runs its onCreate, before each test.
	 */
	private final NoteEverythingApp app = ApplicationProvider.getApplicationContext();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void startSetsUpTheApp() throws Exception
	{
		assertNotNull(CrashlyticsHelper.getInstance());
		assertNotNull(AnalyticsHelper.getInstance());
		assertNotNull(BillingService.Companion.getInstance());
		assertEquals("4.14.4", FirebaseAnalytics.getInstance(app).userProperties.get("version"));
		// a fresh install ran the migrations from -1 up to this version
		assertEquals(226, prefs.getInt("last_known_version", 0));
		// A fresh install gets the dark theme.
		assertEquals("dark", prefs.getString("app_theme", null));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(4, notifications.getNotificationChannels().size());
		// get() blocks on the future that WorkManager returns.
		List<WorkInfo> janitor = WorkManager.getInstance(app).getWorkInfosForUniqueWork("JanitorWorker").get();
		assertEquals(1, janitor.size());
		assertTrue(janitor.get(0).getTags().contains("JanitorWorker"));
	}

	@Test
	public void rebootFlagSendsSetupOnceToMultiReceiver()
	{
		prefs.edit().putBoolean("run_setup_after_boot", true).commit();
		// The start that Robolectric ran came before the flag was set, so it sent nothing. The
		// first call here sends and clears the flag, and the second finds it cleared, which gives
		// exactly one broadcast.
		app.onCreate();
		app.onCreate();
		// Lists every broadcast the app has sent so far, explicit ones included.
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("de.lorleren.android.noteeverything.setup_after_reboot", sent.get(0).getAction());
		assertEquals(MultiReceiver.class.getName(), sent.get(0).getComponent().getClassName());
		assertFalse(prefs.getBoolean("run_setup_after_boot", true));
	}

	@Test
	public void migrationFromOldVersionsCarriesSettingsOver()
	{
		// The old keys store the backup settings as ints and the theme as a boolean.
		prefs.edit().putInt("automatic_backup_keepbackups", 3).putInt("automatic_backup_weekday", 5)
				.putBoolean("theme", true).commit();
		new UpgradeMigration(app).invoke(150, 226);
		// The int values move to renamed keys as strings: 3 becomes "3" and 5 becomes "5".
		assertEquals("3", prefs.getString("auto_backup_keepbackups", null));
		assertEquals("5", prefs.getString("auto_backup_weekday", null));
		// A schedule mode of "0" is written even though no old key for it was set.
		assertEquals("0", prefs.getString("auto_backup_schedule_mode", null));
		// The old boolean theme set to true becomes "light".
		assertEquals("light", prefs.getString("app_theme", null));
	}
}
