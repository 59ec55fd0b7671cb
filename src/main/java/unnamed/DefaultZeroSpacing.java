/*
 * DefaultNoSpacing subclass that passes 0 to its parent constructor.
 */
package unnamed;

public final class DefaultZeroSpacing extends DefaultNoSpacing {
    public DefaultZeroSpacing() {
        super(0);
    }
}
