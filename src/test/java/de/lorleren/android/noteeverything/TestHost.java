package de.lorleren.android.noteeverything;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** What the tests reset of the Robolectric host between tests, and waiting for its work. */
public final class TestHost
{
	/**
	 * FileProvider keeps each authority's roots in a static cache that would still name the files
	 * folder of an earlier test.
	 */
	public static void forgetFileProviderRoots() throws Exception
	{
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Waits for work that runs on the coroutine dispatchers to finish. */
	public static WorkInfo awaitWork(Context context, UUID id) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			WorkInfo info = WorkManager.getInstance(context).getWorkInfoById(id).get();
			if (info.getState().isFinished()) return info;
			Thread.sleep(50);
		}
		throw new AssertionError("work did not finish");
	}

	/** Closes the screens a test opened and lets Compose finish its queued work. */
	public static void closeScreens(List<? extends ActivityController<?>> opened)
	{
		for (ActivityController<?> controller : opened)
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
