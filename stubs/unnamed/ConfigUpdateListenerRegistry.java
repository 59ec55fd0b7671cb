// Stand-in for Firebase Remote Config's real-time listener registry (com.google.firebase:firebase-config
// internals): update() would open the real-time stream, which has no server here.
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ConfigUpdateListenerRegistry
{
	public final CopyOnWriteArraySet<ConfigUpdateListener> listeners = new CopyOnWriteArraySet<>();

	public synchronized void update()
	{
	}
}
