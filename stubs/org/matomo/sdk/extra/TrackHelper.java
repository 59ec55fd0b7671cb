// Stand-in for the Matomo Android SDK's TrackHelper (org.matomo.sdk:tracker), which no registry serves
// here: each builder hands one hit, built on the base TrackMe, to the stand-in Tracker.
package org.matomo.sdk.extra;

import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;

public class TrackHelper
{
	protected final TrackMe base;

	private TrackHelper(TrackMe base)
	{
		this.base = base;
	}

	public static TrackHelper track(TrackMe base)
	{
		return new TrackHelper(base);
	}

	public TrackHelper dimension(int id, String value)
	{
		CustomDimension.setDimension(base, id, value);
		return this;
	}

	public Hit download()
	{
		return new Hit(base).set("download", "install");
	}

	public Hit screen(String path)
	{
		return new Hit(base).set("url", path);
	}

	public Hit event(String category, String action)
	{
		return new Hit(base).set("e_c", category).set("e_a", action);
	}

	public Hit order(String orderId, int grandTotal)
	{
		return new Hit(base).set("ec_id", orderId).set("revenue", grandTotal);
	}

	/** One hit: the real SDK's Download, Screen, EventBuilder and Order builders in one. */
	public static class Hit
	{
		private final TrackMe trackMe;

		Hit(TrackMe base)
		{
			trackMe = new TrackMe(base);
		}

		Hit set(String key, Object value)
		{
			trackMe.set(key, value);
			return this;
		}

		public Hit title(String title)
		{
			return set("action_name", title);
		}

		public Hit value(float value)
		{
			return set("e_v", value);
		}

		public Hit subTotal(int subTotal)
		{
			return set("ec_st", subTotal);
		}

		public Hit items(EcommerceItems items)
		{
			return set("ec_items", items.items.size());
		}

		public void with(Tracker tracker)
		{
			tracker.track(trackMe);
		}
	}
}
