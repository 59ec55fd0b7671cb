package de.lorleren.android.noteeverything;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.lorleren.android.noteeverything.worker.JanitorWorker;
import de.lorleren.android.noteeverything.worker.NotesCountUpdateWorker;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import unnamed.ReportContext;
import unnamed.CollectionSettings;
import unnamed.WorkTagUtils;
import unnamed.BillingManager;
import unnamed.FetchSettingsStore;
import unnamed.AnalyticsTracker;
import unnamed.SetCollectionEnabledTask;
import unnamed.ConfigUpdateListenerRegistry;
import unnamed.NotificationChannelHelper;
import unnamed.ComponentInitializer;
import unnamed.WorkManagerHelper;
import unnamed.ActivityTracker;
import unnamed.AnalyticsClient;
import unnamed.PeriodicWorkBuilder;
import unnamed.OneTimeWorkRequestBuilder;
import unnamed.SwitchingFunction;
import unnamed.WorkRequest;
import unnamed.PreferencesHelper;
import unnamed.FetchActivator;
import unnamed.CrashReporter;
import unnamed.WorkRequestBuilder;
import unnamed.RemoteConfigHolder;
import unnamed.DeviceIds;
import unnamed.SetUserIdTask;
import unnamed.SettingsApplyCall;
import unnamed.ConfigCache;
import unnamed.MainThreadExceptionHandler;
import unnamed.DirectExecutor;
import unnamed.DelayedStartupTask;
import unnamed.FetchResultContinuation;
import unnamed.AppLogger;
import unnamed.CharSeparator;
import unnamed.PreferenceNames;
import unnamed.FetchHandler;
import unnamed.BackoffMode;
import unnamed.ConfigUpdateListener;
import unnamed.FetchContinuation;

/**
 * Instance of the Android application class, basically for initializing components that
 * are shared between multiple activities or services.
 * This will get instantiated before all other parts of the application and hangs around
 * for its entire lifetime.
 * <br>Instance initialization will happen on Android app start.
 */
public final class NoteEverythingApp extends Application {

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
			final AppLogger logger = new AppLogger((byte) 6, false);
			// crash reporting is always enabled
			final CrashReporter reporter = CrashReporter.getInstance();
			logger.crashReporter = reporter;
			final ReportContext core = reporter.core;
			final Boolean enabled = Boolean.TRUE;
			final CollectionSettings collectionSettings = core.collectionSettings;
			// Locks are taken as collectionSettings then collectionSettings.lock. Any other code
			// that holds both must take them in this order, or the two can deadlock.
			synchronized (collectionSettings) {
				// Ignores the manifest value so the explicit TRUE below decides collection.
				collectionSettings.useManifestValue = false;
				collectionSettings.enabledOverride = enabled;
				final SharedPreferences.Editor editor = ((SharedPreferences) collectionSettings.prefs).edit();
				// Stores the same choice in the preferences, next to the in-memory override.
				editor.putBoolean("firebase_crashlytics_collection_enabled", true);
				editor.apply();
				synchronized (collectionSettings.lock) {
					// Keeps enabledTask in step with isEnabled(). When enabled, the task completes
					// once, and taskResolved stops a second trySetResult. When disabled after
					// completion, a fresh unresolved task replaces it, since a completed task
					// cannot be reset.
					final boolean isEnabled = collectionSettings.isEnabled();
					final boolean taskResolved = collectionSettings.taskResolved;
					if (isEnabled) {
						if (!taskResolved) {
							((TaskCompletionSource) collectionSettings.enabledTask).trySetResult(null);
							collectionSettings.taskResolved = true;
						}
					} else if (taskResolved) {
						collectionSettings.enabledTask = new TaskCompletionSource<>();
						collectionSettings.taskResolved = false;
					}
				}
			}
			// make the logger globally available
			AppLogger.instance = logger;
			// Wrap the default uncaught exception handler for the main thread
			final Thread uiThread = Looper.getMainLooper().getThread();
			// The previous default handler is read before it is replaced, so the wrapper can still
			// pass exceptions on to it.
			final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new MainThreadExceptionHandler(uiThread, defaultHandler));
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
				AppLogger.instance.logException(e);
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
		final SwitchingFunction dbFormatUpgradeMigration = new SwitchingFunction(this, (byte) 10);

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

		BillingManager.instance = new BillingManager(this);

		final AnalyticsTracker t = new AnalyticsTracker();
		final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
		t.analytics = analytics;
		final AnalyticsClient collectionClient = analytics.a;
		final Boolean collectionEnabled = Boolean.TRUE;
		collectionClient.execute(new SetCollectionEnabledTask(collectionClient, collectionEnabled));
		final WorkRequestBuilder work = new OneTimeWorkRequestBuilder(NotesCountUpdateWorker.class);
		// Enqueued as a plain one-time request on every app start, not as unique work.
		WorkManagerHelper.getInstance(this).enqueue(work.build());

		// Set user properties describing app build and device
		analytics.setUserProperty("version", "4.14.4");
		analytics.setUserProperty("build", String.valueOf(226));
		analytics.setUserProperty("manufacturer", Build.MANUFACTURER);
		analytics.setUserProperty("language", Locale.getDefault().toLanguageTag());
		// Use the unique device id as analytics user id
		final String uuid = DeviceIds.uniqueDeviceId;
		final AnalyticsClient userIdClient = analytics.a;
		userIdClient.execute(new SetUserIdTask(userIdClient, uuid, (byte) 0));

		t.initialize(this);
		AnalyticsTracker.instance = t;

		// Initialize notification channel
		new NotificationChannelHelper(this).createChannels();

		// Registered for the app's lifetime and removed in onTerminate.
		registerActivityLifecycleCallbacks(lifecycleCallbacks);
		// If the JanitorWorker is not enqueued yet, schedule the worker.
		if (!WorkTagUtils.isEnqueued(WorkManagerHelper.getInstance(this),
				"JanitorWorker")) {
			final WorkRequestBuilder req = new PeriodicWorkBuilder(JanitorWorker.class, 1L);
			req.tags.add("JanitorWorker");
			req.setInitialDelay(7L, TimeUnit.MINUTES);
			req.setBackoffCriteria(BackoffMode.LINEAR, 7L);
			WorkManagerHelper.getInstance(this).enqueueUnique("JanitorWorker", (WorkRequest) req.build());
		}

		// Same preferences file and mode as prefs above.
		final SharedPreferences prefsReboot = getSharedPreferences(PreferenceNames.getPreferencesName(this), MODE_PRIVATE);
		if (prefsReboot.getBoolean("run_setup_after_boot", false)) {
			// The flag is cleared before the broadcast, so the setup broadcast is sent at most
			// once per set flag.
			prefsReboot.edit().putBoolean("run_setup_after_boot", false).apply();
			final Intent bc = new Intent();
			bc.setClass(getApplicationContext(), MultiReceiver.class);
			bc.setAction("de.example.android.noteeverything.setup_after_reboot");
			sendBroadcast(bc);
		}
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
