/*
 * Builds a padded codec from a string and a character alphabet, using '=' as padding, and refuses
 * to construct when the alphabet does not hold exactly 64 characters.
 */
package unnamed;

public final class Base64Codec extends StandardEncoding {
    public Base64Codec(String str, String str2) {
        this(new EncodingAlphabet(str, str2.toCharArray()));
    }

    private Base64Codec(EncodingAlphabet alphabet) {
        super(alphabet, Character.valueOf('='));
        if (alphabet.chars.length != 64) {
            Checks.fail();
            throw null;
        }
    }
}
