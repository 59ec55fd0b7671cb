/*
 * Gives access to the window sidecar implementation and its API version. Missing sidecar classes
 * or unsupported calls lead to a null version instead of an error.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

public abstract class SidecarHelper {
    public static SidecarInterface getSidecar(Context context) {
        // Passes the application context, so a short-lived context such as an Activity is not
        // handed to the provider.
        return SidecarProvider.getSidecarImpl(context.getApplicationContext());
    }

    /**
     * Returns null when the reported version is empty or null, or when the sidecar classes are
     * absent (NoClassDefFoundError) or report UnsupportedOperationException. Otherwise it returns
     * what WorkEnqueuer.parse makes of the string.
     */
    public static ApiVersion parseSidecarVersion() {
        try {
            String s = SidecarProvider.getApiVersion();
            if(!TextUtils.isEmpty(s)) {
                ApiVersion defaultVersion = ApiVersion.DEFAULT;
                return WorkEnqueuer.parse(s);
            }
        }
        catch(NoClassDefFoundError | UnsupportedOperationException ignored) {
        }
        return null;
    }
}
