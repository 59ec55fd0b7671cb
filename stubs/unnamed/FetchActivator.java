// Stand-in for Firebase Remote Config's activate step (com.google.firebase:firebase-config internals): a
// fetch that brought nothing activates nothing.
package unnamed;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public final class FetchActivator implements SuccessContinuation<Object, Boolean>
{
	private final RemoteConfigHolder remoteConfig;

	public FetchActivator(RemoteConfigHolder remoteConfig)
	{
		this.remoteConfig = remoteConfig;
	}

	@Override
	public Task<Boolean> then(Object fetched)
	{
		if (!(fetched instanceof Map))
			return Tasks.forResult(false);
		remoteConfig.getActivatedConfig().putAll((Map<String, String>) fetched);
		return Tasks.forResult(true);
	}
}
