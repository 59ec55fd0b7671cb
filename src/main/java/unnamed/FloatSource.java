/*
 * Abstract indexed store of float values. Subclasses supply get, set and reset; by default a
 * source reports one channel and creates a zero-valued ConstantFloatSource.
 */
package unnamed;

public abstract class FloatSource {
    public abstract float get(int i);
    public abstract void reset();
    public abstract void set(int i, float f);

    public int getChannelCount() {
        return 1;
    }

    public FloatSource createDefault() {
        return new ConstantFloatSource(0f);
    }
}
