package unnamed;

/**
 * Set on an ExtAutoCompleteTextView: a typed return adds the field's text as an item of the
 * owner, an EditChecklistNote (kind 10).
 */
public final class ReturnKeyListener {
    public final Object owner;
    public final byte kind;

    public ReturnKeyListener(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
