/*
 * Runtime error whose message has the parcel's current data position and total data size appended.
 */
package unnamed;

import android.os.Parcel;

public final class ParcelException extends RuntimeException {
    public ParcelException(String str, Parcel parcel) {
        super(str + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
