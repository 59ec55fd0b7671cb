/*
 * Final binder proxy whose constructor passes the remote binder, descriptor string and byte flag
 * unchanged to BinderProxyBase.
 */
package unnamed;

import android.os.IBinder;

public final class BinderProxy extends BinderProxyBase {
    public BinderProxy(IBinder remote, String descriptor, byte isRequest) {
        super(remote, descriptor, isRequest);
    }
}
