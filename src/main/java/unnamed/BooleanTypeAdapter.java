/*
 * Reads a JSON boolean, but returns null and consumes the token when the next token is a JSON
 * null.
 */
package unnamed;

public class BooleanTypeAdapter extends ValueAdapter {
    @Override
    public final Object read(JsonTokenReader reader) {
        // 9 is the null token kind
        if (reader.peekKind() == 9) {
            reader.skipNull();
            return null;
        }
        return Boolean.valueOf(reader.readBoolean());
    }
}
