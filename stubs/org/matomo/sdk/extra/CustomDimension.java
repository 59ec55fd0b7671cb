// Stand-in for the Matomo Android SDK's CustomDimension (org.matomo.sdk:tracker), which no registry serves here.
package org.matomo.sdk.extra;

import org.matomo.sdk.TrackMe;

public class CustomDimension
{
	public static boolean setDimension(TrackMe trackMe, int id, String value)
	{
		trackMe.set("dimension" + id, value);
		return true;
	}
}
