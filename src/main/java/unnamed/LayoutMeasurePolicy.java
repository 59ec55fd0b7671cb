/*
 * A measure policy that writes the incoming maximum height into shared view state. It measures the
 * first child at an exact width derived from index and an exact height equal to the number of
 * slots in the provider's range. It then reports a layout as wide as the child and as tall as the
 * maximum height.
 */
package unnamed;

import java.util.List;

/**
 * Политика измерения, задающая высоту по числу слотов в диапазоне.
 */
public final class LayoutMeasurePolicy implements MeasurePolicyBase {

    public final ViewState state;
    public final SlotProvider slotProvider;
    public final int index;

    public LayoutMeasurePolicy(ViewState state, SlotProvider slotProvider, int index) {
        this.state = state;
        this.slotProvider = slotProvider;
        this.index = index;
    }

    @Override
    public final MeasureResultBase measure(MeasureScopeBase receiver, List measurables, long constraints) {
        Integer maxHeight = ConstraintsReader.getMaxHeight(constraints);
        // The maximum height is stored on every measure pass, before the child is measured.
        this.state.maxHeightState.setValue(maxHeight);
        final IndexRange slotRange = slotProvider.getRange();
        MeasurableItem placeable = (MeasurableItem) ListCopier.first(measurables);
        int viewSize = ConstraintsFactory.constrainWidth(index, constraints);
        // The range is inclusive: first 3 and last 7 give 5 slots; a range with last below first -
        // 1 goes negative and fails the check below.
        int gridSize = slotRange.last + 1 - slotRange.first;
        if (viewSize < 0 || gridSize < 0) {
            ArgChecks.fail("width and height must be >= 0");
        }

        // Minimum and maximum are equal in both directions, so the child is measured to exactly
        // viewSize by gridSize.
        PlaceableItem layoutRes = placeable.measure(ConstraintsFactory.create(viewSize, viewSize, gridSize, gridSize));
        int width = layoutRes.width;
        // The reported height comes from the constraints, not from the measured child.
        int height = ConstraintsReader.getMaxHeight(constraints);
        LambdaBlock block = new LambdaBlock(layoutRes, slotRange, (byte) 28);
        return receiver.layout(width, height, EmptyMapping.INSTANCE, block);
    }
}
