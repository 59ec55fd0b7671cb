/*
 * Compose function that renders a modifier through ModifierUtils with a fixed enabled flag.
 */
package unnamed;

public final class ModifierWrapper implements Function2 {
    public final int flags;
    public final boolean enabled;
    public final Modifier modifier;

    public ModifierWrapper(final boolean enabled, final Modifier modifier, final int n) {
        this.flags = n;
        this.enabled = enabled;
        this.modifier = modifier;
    }

    @Override // unnamed.Function2
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer) o;
        // The stored flags get their low bit forced on before being turned into the key.
        ModifierUtils.apply(this.enabled, this.modifier, composer, RecomposeScopeImplKt.key(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
