/*
 * Concrete key that hands its string and byte directly to TypedKeyBase.
 */
package unnamed;

public final class NamedTypedKey extends TypedKeyBase {
    public NamedTypedKey(String str, byte b) {
        super(str, b);
    }
}
