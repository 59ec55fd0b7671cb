// Stand-in for Firebase Remote Config's fetch handler (com.google.firebase:firebase-config internals).
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Executor;

public final class FetchHandler
{
	public final FetchSettingsStore settingsStore;
	public final HashMap<String, String> customHeaders = new HashMap<>();
	public final ConfigCache cache = new ConfigCache();
	public final Executor executor = DirectExecutor.INSTANCE;

	FetchHandler(Context context)
	{
		settingsStore = new FetchSettingsStore(context);
	}
}
