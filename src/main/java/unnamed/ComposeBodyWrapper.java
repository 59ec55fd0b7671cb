/*
 * Compose content function taking a Composer and an int of changed flags, and dispatching on the
 * variant byte. Variant 0 hands the body to ThemedContent and any unlisted variant hands it to
 * FramedContent. Variant 1 places the body in a surface whose content is a remembered variant-2
 * wrapper, and variant 2 calls the body directly. Variants 1 and 2 skip their group when the
 * composer reports nothing needs executing.
 */
package unnamed;

public final class ComposeBodyWrapper implements Function2 {
    public final ContentLambda body;
    public final byte variant;

    public ComposeBodyWrapper(final ContentLambda body, final byte variant) {
        this.variant = variant;
        this.body = body;
    }

    /**
     * The int argument is ignored; only the body and the variant are kept.
     */
    public ComposeBodyWrapper(final ContentLambda body, final int n, final byte variant) {
        this.variant = variant;
        this.body = body;
    }

    @Override // unnamed.Function2
    public final Object invoke(Object o, Object o2) {
        final byte variant = this.variant;
        final Unit instance = Unit.INSTANCE;
        switch (variant) {
            case 0: {
                final Composer composer = (Composer) o;
                ThemedContent.apply(this.body, composer, RecomposeScopeImplKt.key(439));
                return instance;
            }
            case 1: {
                final Composer composer2 = (Composer) o;
                // The low bit of the flags and whether bits 0–1 differ from 2 decide execution;
                // for example flags 2 give false as the second argument.
                if (composer2.shouldExecute(((Integer) o2).intValue() & 0x1, (((Integer) o2).intValue() & 0x3) != 0x2)) {
                    // The surface content is a new variant-2 wrapper around the same body, so the
                    // body itself runs inside the surface.
                    Surfaces.surface(null, null, 0L, 0L, 0.0f, ComposableLambdas.remember(-1082661997, (Function2) new ComposeBodyWrapper(this.body, (byte) 2), composer2), (Composer) composer2, 12582912, 127);
                } else {
                    composer2.skipCurrentGroup();
                }
                return instance;
            }
            case 2: {
                final Composer composer3 = (Composer) o;
                if (composer3.shouldExecute(((Integer) o2).intValue() & 0x1, (((Integer) o2).intValue() & 0x3) != 0x2)) {
                    this.body.invoke(composer3, 0);
                } else {
                    composer3.skipCurrentGroup();
                }
                return instance;
            }
            default: {
                final Composer composer4 = (Composer) o;
                FramedContent.apply(this.body, composer4, RecomposeScopeImplKt.key(7));
                return instance;
            }
        }
    }
}
