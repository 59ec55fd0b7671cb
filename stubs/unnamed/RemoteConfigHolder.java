// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config, as the
// first commit names it), which no registry serves here: there is no config server, so nothing is
// fetched and the activated config stays empty. One instance per application context.
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class RemoteConfigHolder
{
	private static RemoteConfigHolder instance;

	public final Context context;
	public final Executor executor = DirectExecutor.INSTANCE;
	public final FetchHandler fetchHandler;
	public final ConfigUpdateListenerRegistry updateListeners = new ConfigUpdateListenerRegistry();
	public final Map<String, String> activated = new HashMap<>();

	private RemoteConfigHolder(Context context)
	{
		this.context = context;
		fetchHandler = new FetchHandler(context);
	}

	public static synchronized RemoteConfigHolder getInstance()
	{
		if (instance == null || instance.context != ComponentInitializer.context)
			instance = new RemoteConfigHolder(ComponentInitializer.context);
		return instance;
	}

	/** The values activated so far (none without a server). */
	public Map<String, String> getActivatedConfig()
	{
		return activated;
	}

	/** The activated value of key, or "" as the real client answers for a key it has no value of. */
	public String getString(String key)
	{
		String value = activated.get(key);
		return value == null ? "" : value;
	}

	/** The activated value of key read as a boolean; false without a value. */
	public boolean getBoolean(String key)
	{
		return getString(key).matches("(?i)1|true|t|yes|y|on");
	}
}
