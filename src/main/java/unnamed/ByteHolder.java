/*
 * Immutable holder for a single byte, exposed as the public field id.
 */
package unnamed;

public final class ByteHolder {
    public final byte id;

    public ByteHolder(byte b) {
        this.id = b;
    }
}
