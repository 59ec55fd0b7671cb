// Stand-in for Firebase Remote Config's real-time update listener (com.google.firebase:firebase-config
// internals): without a config server no update arrives.
package unnamed;

public final class ConfigUpdateListener
{
	public final RemoteConfigHolder remoteConfig;

	public ConfigUpdateListener(RemoteConfigHolder remoteConfig, byte kind)
	{
		this.remoteConfig = remoteConfig;
	}
}
