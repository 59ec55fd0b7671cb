// Stand-in for Firebase's app initialization (FirebaseApp.initializeApp, com.google.firebase:firebase-common
// as the first commit calls it under this name): it keeps the application context for the other
// Firebase stand-ins.
package unnamed;

import android.content.Context;

public final class ComponentInitializer
{
	public static Context context;

	public static void initialize(Context context)
	{
		ComponentInitializer.context = context.getApplicationContext();
	}
}
