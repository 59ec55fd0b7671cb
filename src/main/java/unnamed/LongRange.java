/*
 * A Parcelable pair of start and end longs, written as fields 1 and 2 inside a header that
 * finishHeader closes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Object describing a range
 */
public final class LongRange implements ParcelableData {
	
	public static final Parcelable.Creator<LongRange> CREATOR = new ParcelCreator((byte) 28);
	
	public final long start;
	public final long end;
	
	public LongRange(long start, long end) {
		this.start = start;
		this.end = end;
	}
		
	public final int describeContents() {
		return 0;
	}
	
	public final void writeToParcel(Parcel parcel, int flags) {
		// beginHeader returns the position that finishHeader needs, so the two calls must wrap all
		// the field writes.
		int start = ParcelWriter.beginHeader(parcel, 20293);
		ParcelWriter.writeLong(parcel, 1, this.start);
		ParcelWriter.writeLong(parcel, 2, this.end);
		ParcelWriter.finishHeader(parcel, start);
	}
}
