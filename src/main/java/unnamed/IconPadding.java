/*
 * Holds two float amounts and turns the latest interaction from a source into an animated target
 * value, using a composer that stores objects in slots. With no source, it returns a holder fixed
 * at zero. With a source, an effect collects interactions into a list, the last one picks a
 * target, and an animation effect moves toward that target; the animator's value is returned.
 * Equality compares both floats.
 */
package unnamed;

public final class IconPadding {
    public final float horizontalPadding;
    public final float verticalPadding;

    public IconPadding(float horizontalPadding, float verticalPadding) {
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
    }

    public final ValueHolder resolveElevation(boolean enabled, ValueKey interactionSource, UiComposer composer, int $changed) {
        composer.startGroup(-1763481333);
        MarkdownHelper empty = EmptyMarker.EMPTY;
        // Without a source, a holder created once with 0 is stored in the slot, so later calls
        // return that same holder.
        if (interactionSource == null) {
            composer.startGroup(167751211);
            Object value = composer.getSlot();
            if (value == empty) {
                composer.setSlot(value = ValueHolders.create(new FloatCompare(0.0f)));
            }
            MutableValueHolder state = (MutableValueHolder) value;
            composer.endGroup(false);
            composer.endGroup(false);
            return state;
        } else {
            composer.startGroup(167824247);
            composer.endGroup(false);
            Object value2 = composer.getSlot();
            if (value2 == empty) {
                composer.setSlot(value2 = new InteractionList());
            }
            InteractionList interactions = (InteractionList) value2;
            // Recreate the collector when the interaction source has changed
            boolean b = (($changed & 112 ^ 48) > 32 && composer.changed(interactionSource)) || ($changed & 48) == 32;
            // The bits of $changed under mask 112 decide b. A value of 32 forces a new collector,
            // 48 or 16 skip it, and other values such as 0 ask the composer whether the source
            // changed. Worked through: (0^48)=48>32, so the composer is asked; (16^48)=32 is not
            // >32 and 16&48 is not 32, so b is false.
            Object value3 = composer.getSlot();
            if (b || value3 == empty) {
                value3 = new InteractionCollector(interactionSource, interactions, null, (byte) 1);
                composer.setSlot(value3);
            }
            EffectBlock c = (EffectBlock) value3;

            ColorMapper.runEffect(c, composer, interactionSource);

            InteractionEvent interaction = (InteractionEvent) ListCopier.lastItem(interactions);
            // A disabled state gives 0. Otherwise the last collected interaction decides:
            // HorizontalInteraction gives horizontalPadding, VerticalInteraction gives
            // verticalPadding, and any other kind gives 0. For example, enabled with a last
            // VerticalInteraction yields verticalPadding.
            float targetElevation = enabled ? (interaction instanceof IgnoredInteraction ? 0.0f : (interaction instanceof HorizontalInteraction ? this.horizontalPadding : (interaction instanceof NeutralInteraction ? 0.0f : (interaction instanceof VerticalInteraction ? this.verticalPadding : 0.0f)))) : 0.0f;
            Object value4 = composer.getSlot();
            // The animator is created only once, starting at the first target, so later calls
            // reuse it rather than replacing it with one set to the new target.
            if (value4 == empty) {
                FloatAnimator animatable = new FloatAnimator(new FloatCompare(targetElevation), ValueConverters.DEFAULT, null, 12);
                composer.setSlot(value4 = animatable);
            }
            FloatAnimator animatable2 = (FloatAnimator) value4;
            FloatCompare dpVec = new FloatCompare(targetElevation);
            // The animation effect is rebuilt when the composer reports a change in the animator,
            // the target, the enabled flag, this instance or the last interaction. Enabled and
            // this use the same $changed bit test as the source, on masks 14 and 896.
            boolean b2 = composer.changedInstance(animatable2) | composer.changedFloat(targetElevation) | ((($changed & 14 ^ 6) > 4 && composer.changedBoolean(enabled)) || ($changed & 6) == 4) | ((($changed & 896 ^ 384) > 256 && composer.changed(this)) || ($changed & 384) == 256) | composer.changedInstance(interaction);

            Object value5 = composer.getSlot();
            if (b2 || value5 == empty) {
                value5 = new ElevationAnimation(animatable2, targetElevation, enabled, this, interaction, null, (byte) 1);
                composer.setSlot(value5);
            }

            ColorMapper.runEffect((EffectBlock) value5, composer, dpVec);

            // The result is the animator's value field, not targetElevation itself.
            AnimationValue states2 = animatable2.value;
            composer.endGroup(false);
            return states2;
        }
    }

    @Override
    public final boolean equals(Object o1) {
        // Equality depends on horizontalPadding and verticalPadding; the constant 0 comparisons always hold.
        if (this != o1) {
            if (o1 != null && o1 instanceof IconPadding) {
                IconPadding other = (IconPadding) o1;
                return FloatCompare.equal(0.0f, 0.0f) &&
                       FloatCompare.equal(0.0f, 0.0f) &&
                       FloatCompare.equal(0.0f, 0.0f) &&
                       FloatCompare.equal(this.horizontalPadding, other.horizontalPadding) &&
                       FloatCompare.equal(this.verticalPadding, other.verticalPadding);
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Built from horizontalPadding alone, which stays consistent with equals.
        return Float.hashCode(this.horizontalPadding) * 31;
    }
}
