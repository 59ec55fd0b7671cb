/*
 * A single two-argument function whose behaviour is chosen by kind. Kinds 2, 3 and 4 work as fold
 * steps over context elements: they count, find or record ThreadBoundElement entries and pass an
 * accumulator along. Kind 0 reads a holder's state, kind 1 renders composable content, and every
 * other kind builds a list of three floats.
 */
package unnamed;

public final class ChainFunction implements BinaryFunction {

    public final byte kind;

    public ChainFunction(byte kind) {
        this.kind = kind;
    }

    /**
     * The int argument is ignored, and this constructor always builds kind 1.
     */
    public ChainFunction(int ignored) {
        this.kind = 1;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        byte kind = this.kind;
        Integer count = null;
        Object result = null;
        switch (kind) {
            case 0:
                ScopeReceiver receiver = (ScopeReceiver) p0;
                // p0 is only cast; the result is the state value of the ValueHolder in p1.
                return ((ValueHolder) p1).state.getValue();
            case 1:
                // p1 must be an Integer: the cast on the next line throws before anything renders
                // if it is not, and getClass throws if it is null.
                UiComposer composer = (UiComposer) p0;
                ((Integer) p1).getClass();
                ComposableContent.render(ChangedFlags.update(1), composer);
                return UnitResult.value;
            case 2:
                ContextElement element = (ContextElement) p1;
                // Elements that are not ThreadBoundElement pass the accumulator through unchanged.
                // Counting examples: a p0 of 3 gives 4; a p0 that is not an Integer counts as 1
                // and gives 2; a p0 of 0 returns the element itself.
                if (element instanceof ThreadBoundElement) {
                    if (p0 instanceof Integer) {
                        count = (Integer) p0;
                        result = count;
                    }
                    int intValue;
                    if (result != null) {
                        intValue = count;
                    } else {
                        intValue = 1;
                    }
                    if (intValue == 0) {
                        p0 = element;
                    } else {
                        p0 = intValue + 1;
                    }
                }
                return p0;
            case 3:
                ThreadBoundElement found = (ThreadBoundElement) p0;
                ContextElement candidate = (ContextElement) p1;
                // A found element is kept from then on, so the first ThreadBoundElement in the
                // fold wins; null means none has been seen yet.
                if (found != null) {
                    return found;
                }
                if (candidate instanceof ThreadBoundElement) {
                    return (ThreadBoundElement) candidate;
                }
                return null;
            case 4:
                ThreadStateHolder state = (ThreadStateHolder) p0;
                ContextElement added = (ContextElement) p1;
                if (added instanceof ThreadBoundElement) {
                    ThreadBoundElement threadElement = (ThreadBoundElement) added;
                    ContextMap context = state.context;
                    Object soFar = threadElement.captureValue();
                    Object[] values = state.values;
                    int i = state.index;
                    // The captured value and the element go into the same slot, and the index then
                    // moves on; both arrays need a free slot at the current index or the store
                    // throws.
                    values[i] = soFar;
                    ThreadBoundElement[] elements = state.elements;
                    state.index = i + 1;
                    elements[i] = threadElement;
                }
                return state;
            default:
                ScopeReceiver scope = (ScopeReceiver) p0;
                Float[] fArr = new Float[3];
                ValueTriple triple = (ValueTriple) p1;
                fArr[0] = (Float) triple.first;
                // The list order is first, then third's value, then second's value.
                fArr[1] = (Float) triple.third.getValue();
                fArr[2] = (Float) triple.second.getValue();
                return CollectionUtils.listOf(fArr);
        }
    }
}
