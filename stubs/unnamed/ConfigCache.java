// Stand-in for Firebase Remote Config's config cache (com.google.firebase:firebase-config internals):
// holds no fetched config.
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ConfigCache
{
	public Task<Object> get()
	{
		return Tasks.forResult(null);
	}
}
