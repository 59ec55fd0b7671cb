// Stand-in for the Matomo Android SDK's Matomo (org.matomo.sdk:tracker), which no registry serves here.
package org.matomo.sdk;

import android.content.Context;

public class Matomo
{
	private static Matomo instance;

	public static synchronized Matomo getInstance(Context context)
	{
		if (instance == null)
			instance = new Matomo();
		return instance;
	}
}
