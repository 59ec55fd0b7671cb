/*
 * Forwards a dispatch call to a stored target and casts the stored message according to kind: kind
 * 0 goes to the target as a PrimaryNodeVisitor with a PrimaryNode, and any other kind goes as a
 * SecondaryNode. The node passed to dispatch is ignored.
 */
package unnamed;

public final class ByteDispatchVisitor extends Visitor {
    public final byte kind;
    public final VisitNode message;
    public final NodeVisitor target;

    public ByteDispatchVisitor(VisitNode message, NodeVisitor target, byte kind) {
        this.kind = kind;
        this.message = message;
        this.target = target;
    }

    @Override
    public final void dispatch(VisitNode node) {
        Visitor visitor = target;
        // The casts throw ClassCastException if the stored message or target does not match the
        // kind.
        switch (kind) {
            case 0:
                ((PrimaryNodeVisitor) visitor).dispatch((PrimaryNode) message);
                break;
            default:
                visitor.dispatch((SecondaryNode) message);
                break;
        }
    }
}
