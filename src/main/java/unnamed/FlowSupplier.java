/*
 * Supplier that runs the last node of a FlowHolder's pipeline with a FlowTransform built from that
 * node, the fixed collector and a tag. Kind 0 passes tag 0 and casts the result to Boolean. Any
 * other kind passes tag 1 and casts it to Iterable.
 */
package unnamed;

public final class FlowSupplier implements Supplier {
    public final byte kind;
    public final FlowHolder holder;
    public final FlowCollector collector;

    public FlowSupplier(FlowHolder flowPipeline, FlowCollector flow, byte b) {
        this.kind = b;
        this.holder = flowPipeline;
        this.collector = flow;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                AbstractFlow intermediateFlow = (AbstractFlow) this.holder.lastNode;
                // getClass() throws NullPointerException here if lastNode is null, before any
                // transform is built.
                intermediateFlow.getClass();
                return (Boolean) intermediateFlow.transform(new FlowTransform(intermediateFlow, this.collector, (byte) 0));
            default:
                AbstractFlow intermediateFlow2 = (AbstractFlow) this.holder.lastNode;
                intermediateFlow2.getClass();
                return (Iterable) intermediateFlow2.transform(new FlowTransform(intermediateFlow2, this.collector, (byte) 1));
        }
    }
}
