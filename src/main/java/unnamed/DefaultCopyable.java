/*
 * CopyableBase subclass with a copying constructor and an empty constructor.
 */
package unnamed;

public final class DefaultCopyable extends CopyableBase {
    public DefaultCopyable(final CopyableBase copyableBase) {
        super(copyableBase);
    }

    public DefaultCopyable() {
    }
}
