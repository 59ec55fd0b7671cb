/*
 * Mutable int box starting at 0; toString shows the element and the identity hash in hexadecimal.
 */
package unnamed;

public final class IntRef {
    public int element = 0;

    @Override
    public final String toString() {
        RadixChecks.checkRadix(16);
        return "IntRef(element = " + this.element + ')' + '@' + Integer.toString(hashCode(), 16);
    }
}
