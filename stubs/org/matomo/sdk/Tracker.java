// Stand-in for the Matomo Android SDK's Tracker (org.matomo.sdk:tracker), which no registry serves here:
// it sends nothing and keeps the hits it is given in memory.
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.List;

public class Tracker
{
	public final String apiUrl;
	public final int siteId;
	public final List<TrackMe> hits = new ArrayList<>();

	Tracker(String apiUrl, int siteId)
	{
		this.apiUrl = apiUrl;
		this.siteId = siteId;
	}

	public Tracker track(TrackMe trackMe)
	{
		hits.add(trackMe);
		return this;
	}
}
