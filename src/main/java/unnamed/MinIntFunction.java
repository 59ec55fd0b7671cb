/*
 * Wraps integer minimum as a two-argument function object: invoke truncates both Number arguments
 * to int and returns the smaller, boxed; INSTANCE2 is a shared instance.
 */
package unnamed;

public final class MinIntFunction extends FunctionReferenceBase implements BinaryFunction {
    @Override
    public final Object invoke(Object left, Object right) {
        return Integer.valueOf(Math.min(((Number) left).intValue(), ((Number) right).intValue()));
    }

    public static final MinIntFunction INSTANCE2 = new MinIntFunction(2, MathFunctions.class, "min", "min(II)I", 1);

    public MinIntFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
