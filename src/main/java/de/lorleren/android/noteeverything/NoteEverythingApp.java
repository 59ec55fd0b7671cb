package de.lorleren.android.noteeverything;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Configuration;

import com.google.android.gms.tasks.Tasks;

import de.lorleren.android.noteeverything.billing.BillingService;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.CrashlyticsHelper;
import de.lorleren.android.noteeverything.util.MainLoopCrashGuard;
import de.lorleren.android.noteeverything.worker.JanitorWorker;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

import unnamed.FetchSettingsStore;
import unnamed.ConfigUpdateListenerRegistry;
import unnamed.NotificationChannelHelper;
import unnamed.ComponentInitializer;
import unnamed.ActivityTracker;
import unnamed.UpgradeMigration;
import unnamed.PreferencesHelper;
import unnamed.FetchActivator;
import unnamed.RemoteConfigHolder;
import unnamed.SettingsApplyCall;
import unnamed.ConfigCache;
import unnamed.DirectExecutor;
import unnamed.DelayedStartupTask;
import unnamed.FetchResultContinuation;
import unnamed.CharSeparator;
import unnamed.PreferenceNames;
import unnamed.FetchHandler;
import unnamed.ConfigUpdateListener;
import unnamed.FetchContinuation;

/**
 * Instance of the Android application class, basically for initializing components that
 * are shared between multiple activities or services.
 * This will get instantiated before all other parts of the application and hangs around
 * for its entire lifetime.
 * <br>Instance initialization will happen on Android app start.
 */
public final class NoteEverythingApp extends Application implements Configuration.Provider {

	/**
	 * Activity lifecycle callbacks registered for the lifetime of the app
	 */
	public static final ActivityTracker lifecycleCallbacks = new ActivityTracker();

	/**
	 * Called when the application is starting, before any activity, service, or receiver objects
	 * (excluding content providers) have been created.
	 */
	@Override
	public final void onCreate() {
		super.onCreate();

		// Firebase init
		{
			ComponentInitializer.initialize(this);
			// crash reporting is always enabled
			CrashlyticsHelper.initialize();
			// Wrap the default uncaught exception handler for the main thread
			MainLoopCrashGuard.INSTANCE.install();
		}

		// Remote config init
		{
			final RemoteConfigHolder remoteConfig = RemoteConfigHolder.getInstance();
			// Settings
			final CharSeparator d = new CharSeparator();
			d.fetchInterval = '\u0e10';
			final CharSeparator settings = new CharSeparator(d);
			Tasks.call(remoteConfig.executor, new SettingsApplyCall(remoteConfig, settings, (byte) 3));
			try {
				// A failure here is only logged. Start-up continues without the activated config.
				remoteConfig.getActivatedConfig();
			} catch (Exception e) {
				CrashlyticsHelper.getInstance().logNonFatal(e);
			}
			// Fetch remote config
			final FetchHandler fetchHandler = remoteConfig.fetchHandler;
			// Falls back to 43200 s (12 hours) when no interval is stored.
			final long minimumFetchInterval = ((FetchSettingsStore) fetchHandler.settingsStore).prefs
					.getLong("minimum_fetch_interval_in_seconds", 43200L);
			// Works on a copy, so the fetch-type header does not end up in
			// fetchHandler.customHeaders.
			final HashMap headers = new HashMap<>((HashMap) fetchHandler.customHeaders);
			headers.put("X-Firebase-RC-Fetch-Type", "BASE/1");
			((ConfigCache) fetchHandler.cache).get()
					.continueWithTask((Executor) fetchHandler.executor,
							new FetchContinuation(fetchHandler, minimumFetchInterval, headers))
					.onSuccessTask(DirectExecutor.INSTANCE, new FetchResultContinuation((byte) 18))
					.onSuccessTask(remoteConfig.executor, new FetchActivator(remoteConfig));
			// Runs on the main thread 2000 ms after start-up, not during onCreate.
			new Handler(Looper.getMainLooper()).postDelayed(new DelayedStartupTask((byte) 3), 2000L);
			// Register remoteConfig listeners
			final ConfigUpdateListener listener = new ConfigUpdateListener(remoteConfig, (byte) 1);
			final ConfigUpdateListenerRegistry registry = remoteConfig.updateListeners;
			// Adding the listener and calling update() happen under one lock on the registry.
			synchronized (registry) {
				((CopyOnWriteArraySet) registry.listeners).add(listener);
				registry.update();
			}
		}

		// Run upgrade migrations when the app version changed
		final UpgradeMigration dbFormatUpgradeMigration = new UpgradeMigration(this);

		final String sharedPreferenceName = PreferenceNames.getPreferencesName(this);
		final SharedPreferences prefs = getSharedPreferences(sharedPreferenceName, MODE_PRIVATE);
		final PreferencesHelper pi = new PreferencesHelper(this);
		// The default of -1 makes a fresh install run the migration from -1.
		final int lastKnownVersion = prefs.getInt("last_known_version", -1);
		final int currentVersion = pi.versionCode;
		// A downgrade does nothing here, and the higher stored version is kept.
		if (lastKnownVersion < currentVersion) {
			dbFormatUpgradeMigration.invoke(lastKnownVersion, currentVersion);
			// The version is stored only after invoke returns. If the migration throws, it is
			// retried on the next start.
			prefs.edit().putInt("last_known_version", currentVersion).apply();
		}

		BillingService.Companion.init(this);

		// Firebase Analytics and Matomo; also counts the notes (NotesCountUpdateWorker)
		AnalyticsHelper.initialize(this);

		// Initialize notification channel
		new NotificationChannelHelper(this).createChannels();

		// Registered for the app's lifetime and removed in onTerminate.
		registerActivityLifecycleCallbacks(lifecycleCallbacks);
		// If the JanitorWorker is not enqueued yet, schedule the worker.
		JanitorWorker.Companion.enqueue(this);
		// Same preferences file and mode as prefs above.
		final SharedPreferences prefsReboot = getSharedPreferences(PreferenceNames.getPreferencesName(this), MODE_PRIVATE);
		if (prefsReboot.getBoolean("run_setup_after_boot", false)) {
			// The flag is cleared before the broadcast, so the setup broadcast is sent at most
			// once per set flag.
			prefsReboot.edit().putBoolean("run_setup_after_boot", false).apply();
			final Intent bc = new Intent();
			bc.setClass(getApplicationContext(), MultiReceiver.class);
			bc.setAction("de.lorleren.android.noteeverything.setup_after_reboot");
			sendBroadcast(bc);
		}
	}

	/**
	 * WorkManager's configuration (the default one) for its start on first use, where the
	 * androidx.startup provider has not started it (Robolectric creates providers on first use).
	 */
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}

	/**
	 * Unregisters the activity lifecycle callbacks.
	 */
	@Override
	public final void onTerminate() {
		// Android does not call onTerminate on production devices, so this runs only in emulated
		// processes.
		unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		super.onTerminate();
	}
}
