/*
 * Adds no behaviour; passes the generated message straight to MessageHolder.
 */
package unnamed;

public final class ProtoWrapper extends MessageHolder {
    public ProtoWrapper(GeneratedMessageBase generatedMessageBase) {
        super(generatedMessageBase);
    }
}
