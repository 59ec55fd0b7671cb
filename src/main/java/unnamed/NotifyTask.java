/*
 * Holds a package name, an id and a notification, and sends them as a single binder transaction
 * through a SideChannelProxy; toString reports the same fields with a null tag.
 */
package unnamed;

import android.app.Notification;
import android.os.Parcel;
import android.os.RemoteException;

public final class NotifyTask {

    public final String packageName;
    public final int id;
    public final Notification notification;

    public NotifyTask(String packageName, int id, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.notification = notification;
    }

    public final void send(SideChannelService service) throws RemoteException {
        String packageName = this.packageName;
        int id = this.id;
        Notification notification = this.notification;
        SideChannelProxy proxy = (SideChannelProxy) service;
        // Throws NullPointerException when service is null; a service that is not a
        // SideChannelProxy has already failed at the cast above.
        proxy.getClass();
        Parcel parcel = Parcel.obtain();
        try {
            // The write order is token, package, id, null tag, then notification, and the
            // receiving side has to read the fields in that same order.
            parcel.writeInterfaceToken(SideChannelService.descriptor);
            parcel.writeString(packageName);
            parcel.writeInt(id);
            parcel.writeString(null);
            parcel.writeTypedObject(notification, 0);
            // Sends transaction code 1 with no reply parcel; the finally block recycles the parcel
            // even when transact throws RemoteException.
            proxy.remote.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("NotifyTask[packageName:").append(this.packageName).append(", id:");
        return StringHelper.appendAndBuild(this.id, ", tag:null]", sb);
    }
}
