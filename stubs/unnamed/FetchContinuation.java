// Stand-in for Firebase Remote Config's fetch step (com.google.firebase:firebase-config internals): there
// is no config server, so the fetch brings nothing.
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public final class FetchContinuation implements Continuation<Object, Task<Object>>
{
	public FetchContinuation(FetchHandler handler, long minimumFetchInterval, Map headers)
	{
	}

	@Override
	public Task<Object> then(Task<Object> cached)
	{
		return Tasks.forResult(null);
	}
}
