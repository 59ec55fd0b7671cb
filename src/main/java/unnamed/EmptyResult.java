/*
 * Holds a single shared ResultBox that wraps VoidValue.INSTANCE.
 */
package unnamed;

public abstract class EmptyResult {

    public static final ResultBox EMPTY = new ResultBox(VoidValue.INSTANCE);
}
