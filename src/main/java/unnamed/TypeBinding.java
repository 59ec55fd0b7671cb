/*
 * A Binding subclass that passes its source, class and object unchanged to the superclass
 * constructor.
 */
package unnamed;

public final class TypeBinding extends Binding {

    public TypeBinding(BindingSource source, Class cls, Object object) {
        super(source, cls, object);
    }
}
