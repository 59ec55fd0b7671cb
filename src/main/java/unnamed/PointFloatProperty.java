/*
 * Holds an immutable pair of floats and writes it into PointValue objects, either freshly created
 * by createValue or passed in to copyValueTo, and compares with other instances by value.
 */
package unnamed;

final class PointFloatProperty extends PropertyBase
{
    public final float horizontal;
    public final float vertical;

    public PointFloatProperty(float horizontal, float vertical)
    {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public final PropertyValue createValue()
    {
        PointValue result = new PointValue();
        result.horizontal = horizontal;
        result.vertical = vertical;
        return result;
    }

    @Override
    public final void copyValueTo(PropertyValue value)
    {
        // The cast throws ClassCastException if value is not a PointValue.
        PointValue result = (PointValue) value;
        result.horizontal = horizontal;
        result.vertical = vertical;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj instanceof PointFloatProperty)
        {
            PointFloatProperty prop = (PointFloatProperty) obj;
            // Uses FloatCompare.areEqual for both coordinates; hashCode uses Float.hashCode, so
            // properties areEqual treats as equal must also hash the same.
            return FloatCompare.areEqual(this.horizontal, prop.horizontal)
                    && FloatCompare.areEqual(this.vertical, prop.vertical);
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        int result = Float.hashCode(horizontal);
        result = result * 31 + Float.hashCode(vertical);
        return result;
    }
}
