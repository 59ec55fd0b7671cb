/*
 * A class with no state; INSTANCE is its one shared instance.
 */
package unnamed;

public final class SingletonHolder {

    public static final SingletonHolder INSTANCE = new SingletonHolder();
}
