// Stand-in for the Matomo Android SDK's TrackMe (org.matomo.sdk:tracker), which no registry serves here:
// the parameters of one hit.
package org.matomo.sdk;

import java.util.HashMap;
import java.util.Map;

public class TrackMe
{
	public final Map<String, String> values = new HashMap<>();

	public TrackMe()
	{
	}

	public TrackMe(TrackMe base)
	{
		values.putAll(base.values);
	}

	public TrackMe set(String key, Object value)
	{
		values.put(key, String.valueOf(value));
		return this;
	}
}
