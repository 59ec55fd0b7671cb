/*
 * Singleton whose equals matches only INSTANCE by reference, and whose hash comes from the class
 * name.
 */
package unnamed;

public final class IdentitySentinel {

    public static final IdentitySentinel INSTANCE = new IdentitySentinel();

    @Override
    public final boolean equals(Object other) {
        return other == INSTANCE;
    }

    @Override
    public final int hashCode() {
        return IdentitySentinel.class.getName().hashCode();
    }
}
