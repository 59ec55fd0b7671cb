package unnamed;

/** Holds the screen a callback belongs to; kind 11 is a checklist's drop listener. */
public final class CallbackHolder implements DropListener {
    public final Object owner;
    public final byte kind;

    public CallbackHolder(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
