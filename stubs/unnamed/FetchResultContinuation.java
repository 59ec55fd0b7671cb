// Stand-in for Firebase Remote Config's fetch-result step (com.google.firebase:firebase-config internals).
package unnamed;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FetchResultContinuation implements SuccessContinuation<Object, Object>
{
	public FetchResultContinuation(byte kind)
	{
	}

	@Override
	public Task<Object> then(Object fetched)
	{
		return Tasks.forResult(fetched);
	}
}
