/*
 * On get, supplies either a ContextStore or the platform SharedPreferences under the stored name,
 * depending on kind.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider implements ValueProvider {
	public final byte kind;
	public final String preferencesName;
	public final Context context;

	public ContextProvider(Context context, String name, byte value) {
		this.kind = value;
		this.context = context;
		this.preferencesName = name;
	}

	public Object get() {
		String storeName;
		switch (kind) {
			case 0:
				storeName = preferencesName;
				return new ContextStore(context, storeName);
			default:
				storeName = preferencesName;
				// Kind 0 gives a ContextStore; every other kind opens SharedPreferences in mode 0,
				// which is MODE_PRIVATE.
				return context.getSharedPreferences(storeName, 0);

		}
	}

}
