/*
 * Tests a character range of a text against options, and exposes a result object through
 * getResult.
 */
package unnamed;

public interface TextMatcher {

   boolean matches(CharSequence text, int start, int end, MatchOptions options);
   Object getResult();
}
