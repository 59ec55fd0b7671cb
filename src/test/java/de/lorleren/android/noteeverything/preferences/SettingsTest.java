package de.lorleren.android.noteeverything.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import de.lorleren.android.noteeverything.NoPlayStore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.TitleBarConfig;
import de.lorleren.android.noteeverything.ui.changelog.ChangelogActivity;
import de.lorleren.android.noteeverything.util.DeviceId;
import unnamed.PreferencesHelper;

/** Settings (J39) from the notes list's menu, and About (J41). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp()
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
	}

	@After
	public void closeScreens()
	{
		for (ActivityController<?> controller : opened)
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The intent that the notes list's menu entry of this type starts. */
	private Intent fromListMenu(int type)
	{
		ActivityController<NotesList> controller = Robolectric.buildActivity(NotesList.class).setup();
		opened.add(controller);
		NotesList list = controller.get();
		(type == 4 ? list.menuAction4 : list.menuAction3).performAction();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private PreferencesActivity open(Intent intent)
	{
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
		opened.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static PreferenceFragmentCompat shown(PreferencesActivity settings)
	{
		return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
	}

	@Test
	public void settingsMenuOpensEachScreen()
	{
		// The test's own call makes the user Pro, so no entry is disabled.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PreferencesHelper.SUBSCRIPTION_KEY, true).commit();
		PreferencesActivity settings = open(fromListMenu(4));
		PreferenceScreen main = shown(settings).getPreferenceScreen();
		assertTrue(shown(settings) instanceof MainFragment);
		assertEquals("Settings", settings.getTitle().toString());
		int screens = 0;
		for (int i = 0; i < main.getPreferenceCount(); i++)
		{
			Preference entry = main.getPreference(i);
			Class<?> screen;
			try { screen = Class.forName(String.valueOf(entry.getFragment())); }
			catch (ClassNotFoundException e) { continue; } // no fragment, or one not built yet
			entry.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screen, shown(settings).getClass());
			assertEquals(entry.getTitle(), settings.getTitle());
			assertTrue(shown(settings).getPreferenceScreen().getPreferenceCount() > 0);
			settings.getOnBackPressedDispatcher().onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shown(settings) instanceof MainFragment);
			screens++;
		}
		assertEquals(9, screens);
		assertEquals("Settings", settings.getTitle().toString());
	}

	@Test
	public void proEntriesAreDisabledForAFreeUser()
	{
		PreferencesActivity settings = open(PreferencesActivity.Companion.createDeeplinkIntent(context, NotesFragment.class));
		Preference addBox = shown(settings).findPreference("always_show_addbox");
		assertFalse(addBox.isEnabled());
		assertEquals(context.getString(R.string.preferences_only_pro), addBox.getSummary().toString());
		Preference markdown = shown(settings).findPreference("inline_markdown");
		assertFalse(markdown.isEnabled());
		assertEquals(context.getString(R.string.pro_subscription_missing_message), markdown.getSummary().toString());

		settings = open(new Intent(context, PreferencesActivity.class));
		assertFalse(shown(settings).findPreference("notification").isEnabled());
		assertTrue(shown(settings).findPreference("gotopro").isVisible());
	}

	@Test
	public void aboutShowsVersionAndDeviceIdAndOpensTheChangelog()
	{
		context.getSharedPreferences("help_screens", Context.MODE_PRIVATE).edit().putBoolean("help_text", true).commit();
		PreferencesActivity settings = open(fromListMenu(3));
		PreferenceFragmentCompat about = shown(settings);
		assertTrue(about instanceof AboutFragment);
		PreferencesHelper helper = new PreferencesHelper(context);
		assertEquals(helper.getHumanReadableVersion(), about.findPreference("versioninfo").getTitle().toString());
		assertEquals(DeviceId.getUniqueDeviceId(), about.findPreference("unique_device_id").getSummary().toString());

		about.findPreference("releasenotes").performClick();
		Intent changelog = shadowOf(settings).getNextStartedActivity();
		assertNotNull(changelog);
		assertEquals(ChangelogActivity.class.getName(), changelog.getComponent().getClassName());

		about.findPreference("reset_help_screens").performClick();
		assertTrue(context.getSharedPreferences("help_screens", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	private List<String> actions(Uri view)
	{
		List<String> out = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(view, null, null, null, null))
		{
			while (c.moveToNext())
				out.add(c.getString(c.getColumnIndexOrThrow("action")) + "@" + c.getString(c.getColumnIndexOrThrow("sort_order")));
		}
		return out;
	}

	@Test
	public void titleBarResetRestoresTheDefaultsAfterConfirming()
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PreferencesHelper.SUBSCRIPTION_KEY, true).commit();
		Uri view = Uri.withAppendedPath(TitleBarConfig.CONTENT_URI_VIEW, "NotesList");
		List<String> defaults = actions(view);
		ContentValues moved = new ContentValues();
		moved.put("sort_order", 17);
		assertEquals(1, context.getContentResolver().update(view, moved, "action=?", new String[] {"actionNewNote"}));
		assertFalse(defaults.equals(actions(view)));

		PreferencesActivity settings = open(PreferencesActivity.Companion.createDeeplinkIntent(context, TitlebarFragment.class));
		shown(settings).findPreference("reset_titlebarconfig").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(defaults.equals(actions(view)));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(defaults, actions(view));
	}
}
