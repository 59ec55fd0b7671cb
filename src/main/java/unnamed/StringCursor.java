/*
 * Holds a string and a mutable char position for scanning code point by code point. It offers
 * peeks, substrings around the position and boundary classification at any offset. The three
 * constructors differ only in the kind byte, and only kind 2 makes toString return the unread
 * text.
 */
package unnamed;

public final class StringCursor {
   public final byte kind;
   public int position;
   public final String text;

   public StringCursor(int position, String text) {
      this.kind = (byte)0;
      this.position = position;
      this.text = text;
   }

   public StringCursor(String text) {
      this.kind = (byte)2;
      this.position = 0;
      this.text = text;
   }

   public StringCursor(String text, int position) {
      this.kind = (byte)1;
      this.text = text;
      this.position = position;
   }

   /**
    * Reads the code points on each side of offset, using -1 at the start or end, and leaves the
    * classification to BoundaryClassifier; the position is not changed. Example: offset 0 in "ab"
    * passes -1 and 'a'.
    */
   public final int peekBoundaryType(int offset) {
      String text = this.text;
      int before;
      if (offset > 0 && offset <= text.length()) {
         before = Character.codePointBefore(text, offset);
      } else {
         before = -1;
      }

      int after;
      if (offset < text.length()) {
         after = Character.codePointAt(text, offset);
      } else {
         after = -1;
      }

      return BoundaryClassifier.classify(before, after);
   }

   /**
    * Requires start <= position; returns the text consumed since start.
    */
   public final String substringFrom(int start) {
      return this.text.substring(start, this.position);
   }

   /**
    * Requires hasRemaining(); at the end, charAt throws.
    */
   public final boolean matchesChar(char expected) {
      boolean matches;
      if (this.text.charAt(this.position) == expected) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   public final boolean startsWithRemaining(String prefix) {
      return this.remainingText().startsWith(prefix);
   }

   public final boolean hasRemaining() {
      boolean remaining;
      if (this.position < this.text.length()) {
         remaining = true;
      } else {
         remaining = false;
      }

      return remaining;
   }

   public final int peekCodePoint() {
      return this.text.codePointAt(this.position);
   }

   /**
    * Advances by two chars for a supplementary code point and by one otherwise.
    */
   public final int nextCodePoint() {
      String text = this.text;
      int position = this.position;
      int codePoint = text.codePointAt(position);
      this.position = Character.charCount(codePoint) + this.position;
      return codePoint;
   }

   public final String remainingText() {
      return this.text.substring(this.position);
   }

   public final void advance(int count) {
      this.position += count;
   }

   // Packs the code point with its char count in the low three bits, or -8 past the cursor
   public final int codePointInfoAt(int offset) {
      // For example, 'a' (97) packs to 97 << 3 | 1 = 777. -8 is -1 << 3 with a zero count, so
      // shifting right by 3 yields -1.
      if (offset >= this.position) {
         return -8;
      } else {
         String text = this.text;
         int codePoint = text.codePointAt(offset);
         return codePoint << 3 | Character.charCount(codePoint);
      }
   }

   @Override
   public final String toString() {
      switch(this.kind) {
         case 2:
            return this.remainingText();
         default:
            return super.toString();
      }
   }
}
