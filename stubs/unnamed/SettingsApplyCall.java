// Stand-in for Firebase Remote Config's settings call (setConfigSettingsAsync, com.google.firebase:firebase-config
// internals): stores the minimum fetch interval where the fetch reads it.
package unnamed;

import java.util.concurrent.Callable;

public final class SettingsApplyCall implements Callable<Void>
{
	private final RemoteConfigHolder remoteConfig;
	private final CharSeparator settings;

	public SettingsApplyCall(RemoteConfigHolder remoteConfig, CharSeparator settings, byte kind)
	{
		this.remoteConfig = remoteConfig;
		this.settings = settings;
	}

	@Override
	public Void call()
	{
		remoteConfig.fetchHandler.settingsStore.prefs.edit().putLong("minimum_fetch_interval_in_seconds", settings.fetchInterval).apply();
		return null;
	}
}
