/*
 * Multiplexes one Android service binding, identified by a BindingKey, to many client
 * ServiceConnections kept in the connections map. bindService resolves an intent, binds, and on
 * success posts a timeout message on the manager's handler. The connect and disconnect callbacks
 * cancel that timeout, update the shared fields under manager.lock, bump connectionGeneration and
 * copy the client map. They then notify the clients outside the lock. The generation counter lets
 * a notification pass stop early once a newer connect or disconnect has superseded it.
 * unbindService cancels the timeout and resets the state even if unbinding throws.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

public final class BoundServiceConnection implements ServiceConnection, ConnectionCallbacks {
    public final BindingManager manager;
    public final BindingKey bindingKey;
    // 1 = connected, 2 = disconnected, 3 = binding
    public byte connectionState;
    public ComponentName componentName;
    /**
     * Client listeners by key, read under manager.lock in the shown code so that snapshots and
     * identity checks see a consistent view.
     */
    public final HashMap connections;
    /**
     * Incremented on every connect and disconnect; notification loops compare their captured value
     * against it.
     */
    public int connectionGeneration;
    /**
     * Object posted as the delayed timeout message after a successful bind.
     */
    public TimeoutMessageTarget timeoutMessageTarget;
    public IBinder service;
    public boolean bound;

    public BoundServiceConnection(BindingManager manager, BindingKey bindingKey) {
        this.manager = manager;
        this.connectionGeneration = 0;
        this.bindingKey = bindingKey;
        this.connections = new HashMap<>();
        this.connectionState = (byte) 2;
    }

    /**
     * Returns the exception's connectionResult when the intent cannot be created, PENDING when the
     * bind call is accepted, and a result with code 16 when it is refused.
     */
    public final BindingResult bindService(String str, Executor executor) {
        Intent intent;
        try {
            intent = IntentFactory.create(this.manager.context, this.bindingKey);
        } catch (ResolutionRequiredException e) {
            return e.connectionResult;
        }
        // The state is marked as binding before the bind call is made.
        this.connectionState = (byte) 3;
        // The current StrictMode VM policy is saved; on API 31 and above a policy derived from it
        // is installed for the bind, and the finally block always restores the saved one.
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
        if (Build.VERSION.SDK_INT >= 31) {
            StrictMode.setVmPolicy(StrictModeHelper.wrap(new StrictMode.VmPolicy.Builder(vmPolicy)).build());
        }
        try {
            final BindingManager bindingManager = this.manager;
            ServiceBinder serviceBinder = bindingManager.serviceBinder;
            BindingKey bindingKey = this.bindingKey;
            final boolean isBound = serviceBinder.bind(bindingManager.context, str, intent, this, 4225, executor);
            this.bound = isBound;
            if (isBound) {
                final TimeoutMessageTarget timeoutMessageTarget = new TimeoutMessageTarget(bindingKey, this);
                this.timeoutMessageTarget = timeoutMessageTarget;
                // The timeout message uses what code 1 and carries the target object; it fires
                // after manager.timeoutMillis unless one of the callbacks cancels it first.
                final Message timeoutMessage = bindingManager.handler.obtainMessage(1, timeoutMessageTarget);
                bindingManager.handler.sendMessageDelayed(timeoutMessage, bindingManager.timeoutMillis);
                return BindingResult.PENDING;
            }
            // A refused bind still gets an unbind call; any IllegalArgumentException from it is
            // swallowed so that the failure result is still returned.
            this.connectionState = (byte) 2;
            try {
                final BindingManager bindingManager2 = this.manager;
                bindingManager2.serviceBinder.unbind(bindingManager2.context, this);
            } catch (IllegalArgumentException ignored) {
            }
            return new BindingResult(16, null, null);
        } finally {
            StrictMode.setVmPolicy(vmPolicy);
        }
    }

    /**
     * The timeout is cancelled under the lock; bound and the state are reset in finally, so they
     * are cleared even if unbind throws.
     */
    public final void unbindService() {
        final BindingManager bindingManager = this.manager;
        synchronized (bindingManager.lock) {
            bindingManager.cancelTimeout(this);
        }
        try {
            final BindingManager bindingManager2 = this.manager;
            bindingManager2.serviceBinder.unbind(bindingManager2.context, this);
        } finally {
            this.bound = false;
            this.connectionState = (byte) 2;
        }
    }

    /**
     * Walks a snapshot of clients, rechecking the generation under the lock before each one. A
     * client is notified only if the live map still holds that exact listener object for its key,
     * so clients that were removed or replaced are skipped. The callbacks run outside the lock.
     */
    public final void notifyDisconnected(ArrayList arrayList, int generation, ComponentName componentName) {
        int size = arrayList.size();
        for (int index = 0; index < size; index++) {
            final Map.Entry entry = (Map.Entry) arrayList.get(index);
            final Object current;
            final Object value;
            synchronized (this.manager.lock) {
                // Stop if the connection state changed while notifying
                if (this.connectionGeneration != generation) {
                    return;
                }
                current = this.connections.get(entry.getKey());
                value = entry.getValue();
            }
            if (current == value) {
                ((ServiceConnection) entry.getValue()).onServiceDisconnected(componentName);
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onBindingDied(ComponentName componentName) {
        onServiceDisconnected(componentName);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        final BindingManager bindingManager = this.manager;
        final int generation;
        final ArrayList arrayList;
        synchronized (bindingManager.lock) {
            bindingManager.cancelTimeout(this);
            this.service = service;
            this.componentName = componentName;
            this.connectionState = (byte) 1;
            // Example: a connect that captured generation 5 is still notifying when a disconnect
            // raises the counter to 6; the connect loop then sees 6 != 5 and stops.
            this.connectionGeneration++;
            generation = this.connectionGeneration;
            // Copying into immutable entries lets the live map change while the clients are being
            // called outside the lock.
            arrayList = new ArrayList(this.connections.size());
            final Iterator it = this.connections.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry entry = (Map.Entry) it.next();
                arrayList.add(new AbstractMap.SimpleImmutableEntry(entry.getKey(), entry.getValue()));
            }
        }
        int size = arrayList.size();
        for (int index = 0; index < size; index++) {
            final Map.Entry entry = (Map.Entry) arrayList.get(index);
            final Object current;
            final Object value;
            synchronized (this.manager.lock) {
                // Stop if the connection state changed while notifying
                if (this.connectionGeneration != generation) {
                    return;
                }
                current = this.connections.get(entry.getKey());
                value = entry.getValue();
            }
            // Identity comparison, so a listener registered again under the same key after the
            // snapshot is not called with stale data.
            if (current == value) {
                ((ServiceConnection) entry.getValue()).onServiceConnected(componentName, service);
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        final BindingManager bindingManager = this.manager;
        final int generation;
        final ArrayList arrayList;
        synchronized (bindingManager.lock) {
            bindingManager.cancelTimeout(this);
            // The binder is cleared before the clients are told, so the connection's fields
            // already reflect the disconnect.
            this.service = null;
            this.componentName = componentName;
            this.connectionState = (byte) 2;
            this.connectionGeneration++;
            generation = this.connectionGeneration;
            arrayList = new ArrayList(this.connections.size());
            final Iterator it = this.connections.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry entry = (Map.Entry) it.next();
                arrayList.add(new AbstractMap.SimpleImmutableEntry(entry.getKey(), entry.getValue()));
            }
        }
        notifyDisconnected(arrayList, generation, componentName);
    }
}
