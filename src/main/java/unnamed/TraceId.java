/*
 * A value type with no fields: every TraceId equals every other, compares as 0 and shares one hash
 * code. toString renders 32 characters filled by HexWriter in two halves of 16.
 */
package unnamed;

public final class TraceId implements Comparable {
   public static final TraceId INSTANCE = new TraceId();

   /**
    * The cast and getClass() call throw NullPointerException for null and ClassCastException for
    * any other type.
    */
   @Override
   public final int compareTo(Object other) {
      ((TraceId)other).getClass();
      return 0;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         return !(other instanceof TraceId) ? false : true;
      }
   }

   @Override
   public final int hashCode() {
      return 961;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("TraceId{traceId=");
      char[] chars = new char[32];
      HexWriter.fill(chars, 0);
      HexWriter.fill(chars, 16);
      return StringConcat.concat(builder, new String(chars), "}");
   }
}
