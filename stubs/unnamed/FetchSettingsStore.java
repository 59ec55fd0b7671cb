// Stand-in for Firebase Remote Config's settings store (com.google.firebase:firebase-config internals):
// the fetch settings in their own preferences file.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class FetchSettingsStore
{
	public final SharedPreferences prefs;

	FetchSettingsStore(Context context)
	{
		prefs = context.getSharedPreferences("frc_settings", Context.MODE_PRIVATE);
	}
}
