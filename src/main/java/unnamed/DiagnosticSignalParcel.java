/*
 * Immutable record of one diagnostic signal: a name, a metadata string, a count and a sum.
 * Equality and hashing cover all four fields, and toString renders them in a fixed layout.
 * writeToParcel emits them as numbered fields inside a header block, and the CREATOR handles the
 * reverse direction.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class DiagnosticSignalParcel extends ParcelableBase {

    /**
     * Android looks up this public static field when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<DiagnosticSignalParcel> CREATOR =
            new ParcelCreator((byte) 9);

    public final String signalName;
    public final String signalMetadata;
    public final int count;
    public final long sum;

    public DiagnosticSignalParcel(
            String signalName, String signalMetadata, int count, long sum) {

        this.signalName = signalName;
        this.signalMetadata = signalMetadata;
        this.count = count;
        this.sum = sum;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof DiagnosticSignalParcel) {
            DiagnosticSignalParcel that =
                    (DiagnosticSignalParcel) obj;

            // Strings go through Objects.equals, so two null names or two null metadata values
            // count as equal; hashCode hashes the same four fields, so the two stay consistent.
            return Objects.equals(this.signalName, that.signalName)
                    && Objects.equals(this.signalMetadata, that.signalMetadata)
                    && this.count == that.count
                    && this.sum == that.sum;

        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(
                signalName, signalMetadata, Integer.valueOf(count), Long.valueOf(sum));
    }

    @Override
    public final String toString() {
        String name = this.signalName;
        // String.valueOf maps null to "null", so a null name is sized as 4 characters instead of
        // throwing.
        int length = String.valueOf(name).length();

        String metadata = this.signalMetadata;
        int length2 = String.valueOf(metadata).length();

        int count = this.count;
        int length3 = String.valueOf(count).length();

        long sum = this.sum;
        int length4 = String.valueOf(sum).length();

        // 54 covers the two literals around the name, 9 is "', count=", 6 is ", sum=" and the
        // extra 1 is the closing brace, so the builder never grows; name "a", null metadata, count
        // 3 and sum 10 give 1+54+4+9+1+6+2+1 = 78.
        int length5 = length + 54 + length2 + 9 + length3 + 6 + length4;
        StringBuilder sb = new StringBuilder(length5 + 1);
        StringConcat.appendAll(sb, "DiagnosticSignalParcel{signalName='", name, "', signalMetadata='", metadata);

        sb.append(
                "', count=");
        sb.append(count);
        sb.append(", sum=");
        sb.append(sum);
        sb.append('}');

        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields go out as numbers 2 to 5 between beginHeader and finishHeader, and finishHeader
        // needs the position that beginHeader returned.
        int header = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 2, this.signalName);
        ParcelWriter.writeString(parcel, 3, this.signalMetadata);
        ParcelWriter.writeInt(parcel, 4, this.count);
        ParcelWriter.writeLong(parcel, 5, this.sum);
        ParcelWriter.finishHeader(parcel, header);
    }
}
