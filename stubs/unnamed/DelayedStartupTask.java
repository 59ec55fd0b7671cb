// Stand-in for the Firebase task that the start posts to the main thread 2 s after onCreate (its body
// is not in the first commit).
package unnamed;

public final class DelayedStartupTask implements Runnable
{
	public DelayedStartupTask(byte kind)
	{
	}

	@Override
	public void run()
	{
	}
}
