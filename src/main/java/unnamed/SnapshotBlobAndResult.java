/*
 * Pairs a SnapshotBlob, which may be null, with a SnapshotResult as an immutable value with
 * equality, hashing and a readable text form.
 */
package unnamed;

public final class SnapshotBlobAndResult {

   public final SnapshotBlob snapshotBlob;
   public final SnapshotResult snapshotResult;


   public SnapshotBlobAndResult(SnapshotBlob snapshotBlob, SnapshotResult snapshotResult) {
      this.snapshotBlob = snapshotBlob;
      this.snapshotResult = snapshotResult;
   }

   @Override
   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(other instanceof SnapshotBlobAndResult) {
         SnapshotBlobAndResult that = (SnapshotBlobAndResult)other;
         SnapshotBlob otherBlob = that.snapshotBlob;
         SnapshotBlob blob = this.snapshotBlob;
         // Both fields are compared by reference, not by equals; two null blobs count as equal.
         if(blob == null ? otherBlob == null : blob == otherBlob) {
            return this.snapshotResult == that.snapshotResult;
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      SnapshotBlob blob = this.snapshotBlob;
      // A null blob hashes as 0, which gives (0 ^ 1000003) * 1000003 with int overflow, XORed with
      // the result's hash.
      return ((blob == null ? 0 : blob.hashCode()) ^ 1000003) * 1000003 ^ this.snapshotResult.hashCode();
   }

   @Override
   public final String toString() {
      String blob = String.valueOf(this.snapshotBlob);
      String result = this.snapshotResult.toString();
      // 52 is the combined length of the two literal pieces, 35 and 17 characters, and the extra 1
      // covers the closing brace.
      int capacity = blob.length() + 52 + result.length();
      StringBuilder builder = new StringBuilder(capacity + 1);
      StringConcat.append(builder, "SnapshotBlobAndResult{snapshotBlob=", blob, ", snapshotResult=", result);
      builder.append('}');
      return builder.toString();
   }
}
