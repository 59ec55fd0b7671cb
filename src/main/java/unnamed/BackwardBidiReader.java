/*
 * Walks a CharSequence backwards one code point at a time and reports the Unicode directionality
 * of each. Values for the first 1792 code points come from a static table filled once at class
 * load.
 */
package unnamed;

public final class BackwardBidiReader {
   public static final byte[] DIRECTIONALITY_TABLE = new byte[1792];
   public int index;
   public final int length;
   public char currentChar;
   public final CharSequence text;

   static {
      for(int codePoint = 0; codePoint < 1792; ++codePoint) {
         DIRECTIONALITY_TABLE[codePoint] = Character.getDirectionality(codePoint);
      }
   }

   public BackwardBidiReader(CharSequence text) {
      this.text = text;
      this.length = text.length();
   }

   /**
    * Precondition: index must be above zero, but it starts at 0, so callers set it first, for
    * example to length. A valid surrogate pair is combined through codePointBefore and moves index
    * back two chars; any other char moves it back one.
    */
   public final byte getPreviousDirectionality() {
      int previous = this.index - 1;
      CharSequence text = this.text;
      char current = text.charAt(previous);
      this.currentChar = current;
      int index = this.index;
      byte directionality;
      if (Character.isLowSurrogate(current)) {
         int codePoint = Character.codePointBefore(text, index);
         this.index -= Character.charCount(codePoint);
         directionality = Character.getDirectionality(codePoint);
      } else {
         --index;
         this.index = index;
         current = this.currentChar;
         if (current < 1792) {
            directionality = DIRECTIONALITY_TABLE[current];
         } else {
            directionality = Character.getDirectionality(current);
         }
      }

      return directionality;
   }
}
