/*
 * Drives push sync end to end under Robolectric. It opens the push settings screen through the
 * preferences activity's deep link, signs in by answering the account chooser's result, switches
 * push on, and then checks both the device-update work and the Firestore documents that work
 * writes. A push message is handed straight to the messaging service, which enqueues the unique
 * download work. Running that work must store the pending note in the folder set in preferences
 * and delete the note's document. The app code shares the application context, the test
 * WorkManager and the FirebaseAuth session with this test, so close signs out after each run.
 */
package de.lorleren.android.noteeverything.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import de.lorleren.android.noteeverything.NoPlayStore;
import de.lorleren.android.noteeverything.TestHost;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.preferences.NEPushSettingsFragment;
import de.lorleren.android.noteeverything.preferences.PreferencesActivity;
import de.lorleren.android.noteeverything.provider.DBNotes;
import de.lorleren.android.noteeverything.util.DeviceId;
import de.lorleren.android.noteeverything.worker.FirestoreDeviceUpdateWorker;
import de.lorleren.android.noteeverything.worker.FirestoreDownloadWorker;
import unnamed.PreferencesHelper;

/**
 * Push sync: signing in on the push screen with the stand-in Google account and switching push on
 * registers the device in the stand-in Firestore; a push message then downloads the account's
 * pending note into the chosen folder and removes it there.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSyncTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();
	/**
	 * Set only once the activity is built, so close checks for null in case the test fails before
	 * that.
	 */
	private ActivityController<PreferencesActivity> controller;

	@After
	public void close()
	{
		// Moves the screen through pause, stop and destroy; the sign-out then leaves no current
		// user for the next test, and the final idle runs any main-thread work the teardown
		// posted.
		if (controller != null) controller.pause().stop().destroy();
		FirebaseAuth.getInstance().signOut();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Meets the constraints of the work and waits for it to finish. */
	private WorkInfo run(UUID id) throws Exception
	{
		// Test WorkManager holds constrained work as enqueued until the driver reports its
		// constraints met; only then can the awaited WorkInfo reach a finished state.
		WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(id);
		return TestHost.awaitWork(context, id);
	}

	@Test
	public void signInRegistersDeviceAndPushDownloadsNote() throws Exception
	{
		// Must come before the activity is built, so the enqueues from sign-in and from the push
		// switch go to the test WorkManager.
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// The test's own call makes the user a Pro subscriber, which push needs.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PreferencesHelper.SUBSCRIPTION_KEY, true).putString("folder", "\u25baWork").commit();
		// The deep link opens the preferences activity directly on the push fragment; setup takes
		// it to resumed, and the idle lets the fragment transaction finish before the fragment is
		// looked up in settings_container.
		controller = Robolectric.buildActivity(PreferencesActivity.class,
				PreferencesActivity.Companion.createDeeplinkIntent(context, NEPushSettingsFragment.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		PreferencesActivity settings = controller.get();
		PreferenceFragmentCompat push = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);

		// Account: the sign-in's account chooser answers with the picked account.
		Preference account = push.findPreference("firebase_account");
		// The not-signed-in title is checked first, so the later summary showing the address is
		// known to come from the sign-in.
		assertEquals("Not signed in", account.getTitle().toString());
		account.performClick();
		// Robolectric records the start for result without running it; its intent is needed to
		// route the answer back to that same request.
		Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
		// The answer carries the account name and type in AccountManager's extras; after the idle,
		// FirebaseAuth must hold a user with that address, and the row's summary must show it.
		shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
		shadowOf(Looper.getMainLooper()).idle();
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		assertEquals("ann@example.com", user.getEmail());
		assertEquals("ann@example.com", account.getSummary().toString());

		// The click toggles nepush_active, and the assertion reads the stored value rather than
		// the view.
		push.findPreference("nepush_active").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nepush_active", false));
		// Counts the device-update work that is not the periodic entry; each one must succeed when
		// run, and two are expected.
		int updates = 0;
		for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(FirestoreDeviceUpdateWorker.class.getName()).get())
		{
			if (info.getTags().contains("FirestoreDeviceUpdateAuto")) continue; // the daily one
			assertEquals(WorkInfo.State.SUCCEEDED, run(info.getId()).getState());
			updates++;
		}
		assertEquals(2, updates); // after sign-in and after switching on
		// The periodic update is unique work, and exactly one entry must exist under the name
		// FirestoreDeviceUpdateAuto.
		assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("FirestoreDeviceUpdateAuto").get().size());

		// The update work must have written users/<uid> with the email, plus a device document
		// under apps/nepush/devices keyed by DeviceId.uniqueDeviceId that holds that id and a
		// pushId.
		DocumentReference userDoc = FirebaseFirestore.getInstance().collection("users").document(user.getUid());
		assertEquals("ann@example.com", userDoc.get().getResult().getData().get("email"));
		CollectionReference nepush = userDoc.collection("apps").document("nepush").collection("devices");
		Map<String, Object> device = nepush.document(DeviceId.uniqueDeviceId).get().getResult().getData();
		assertNotNull(device);
		assertEquals(DeviceId.uniqueDeviceId, device.get("id"));
		assertNotNull(device.get("pushId"));

		// A note sent from elsewhere waits in the account's notes; the push message fetches it.
		Map<String, Object> sent = new HashMap<>();
		sent.put("title", "Milk");
		sent.put("body", "two litres");
		sent.put("reminderDate", "2027-01-05T09:30:00Z");
		// Writes the pending note where the download work reads it; the same reference is read
		// again at the end to check that it was deleted.
		DocumentReference pending = userDoc.collection("apps").document("nepush").collection("notes").document("n1");
		pending.set(sent);
		// The message data holds only the "action" key set to "nepush"; onMessageReceived is
		// called directly on a service built by Robolectric.
		Bundle data = new Bundle();
		data.putString("action", "nepush");
		Robolectric.setupService(NoteEverythingFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
		// The message enqueues unique work named FirestoreDownloadWorker.WORK_NAME; its first
		// entry is run with its constraints met and must succeed.
		WorkInfo download = WorkManager.getInstance(context).getWorkInfosForUniqueWork(FirestoreDownloadWorker.WORK_NAME).get().get(0);
		assertEquals(WorkInfo.State.SUCCEEDED, run(download.getId()).getState());

		// The note is found by its title; folder must equal the "folder" preference written at the
		// start, and reminder holds the sent reminderDate as epoch milliseconds.
		try (Cursor c = context.getContentResolver().query(DBNotes.CONTENT_URI,
				new String[] { "body", "folder", "reminder" }, "title=?", new String[] { "Milk" }, null))
		{
			assertTrue(c.moveToFirst());
			assertEquals("two litres", c.getString(0));
			assertEquals("\u25baWork", c.getString(1));
			assertEquals(1799141400000L, c.getLong(2));
		}
		// After the download, the note's document must no longer exist.
		DocumentSnapshot gone = pending.get().getResult();
		assertFalse(gone.exists());
	}
}
