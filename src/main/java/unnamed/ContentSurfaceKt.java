/*
 * Composable surface that hands six values to its content through composition locals: the surface
 * color, the shape, a ripple indication, the border, selection colors built from the color, and
 * the elevation. The composer's bitmask lets a call be skipped when every argument is unchanged,
 * and each run registers a restart block so the scope can recompose on its own.
 * ContentSurfaceWithDefaults fills in the shape from LocalSurfaceStyle and the border from
 * LocalBorderStyle, then remaps its bitmask into ContentSurface's layout.
 */
package unnamed;

public abstract class ContentSurfaceKt {
    public static final ConfigHolder LocalSurfaceStyle;

    static {
        LocalFactory.create(new DefaultValueProvider((byte) 29));
        SurfaceShapeDefault shapeDefault = new SurfaceShapeDefault((byte) 0);
        LocalSurfaceStyle = new ConfigHolder(shapeDefault, (byte) 1);
    }

    public static final void ContentSurface(SurfaceColor color, SurfaceShape shape, BorderStyle border, SurfaceElevation elevation, ContentBlock content, UiComposer composer, int changed) {
        composer.startRestartGroup(904511636);
        int dirty;
        // Each argument has a three-bit slot: 4 in it means changed and 2 means same. The check
        // runs only when the caller left the slot empty.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(color) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(shape) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changed(border) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changed(elevation) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composer.changedInstance(content) ? 16384 : 8192;
        }
        // With every argument reported the same, dirty & 0x2493 is 2+16+128+1024+8192 = 9362, so
        // the body is skipped unless bit 0 forces execution.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x2493) != 9362)) {
            composer.startDefaults();
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
            }
            composer.endDefaults();
            IndicationFactory indicationNodeFactory = RippleDefaults.create(false, 0.0F, 7);
            long colorValue = color.value;
            boolean colorChanged = composer.changed(colorValue);
            Object remembered = composer.rememberedValue();
            // selection colors derive from the surface color; rebuilt only when it changes
            if (colorChanged || remembered == RememberSentinel.EMPTY) {
                // Remembered across recompositions, the pair holds the surface color itself and a
                // copy at 0.4 alpha.
                remembered = new SelectionColors(colorValue, ColorMath.copyWithAlpha(0.4F, colorValue));
                composer.updateRememberedValue(remembered);
            }
            ProvidedLocal[] values = new ProvidedLocal[6];
            SelectionColors selectionColors = (SelectionColors) remembered;
            values[0] = SurfaceColorLocals.LocalSurfaceColor.provides(color);
            values[1] = LocalSurfaceStyle.provides(shape);
            values[2] = IndicationLocals.LocalIndicationFactory.provides(indicationNodeFactory);
            values[3] = BorderStyleKt.LocalBorderStyle.provides(border);
            values[4] = SelectionColorsKt.LocalSelectionColors.provides(selectionColors);
            values[5] = SurfaceElevationKt.LocalElevation.provides(elevation);
            // The content lambda is remembered under a fixed key, so the same instance is reused
            // across recompositions of this surface.
            TokenColorUtils.provideValues(values, ComposableLambdas.rememberLambda(-1750539308, new SurfaceContentLambda(elevation, content, (byte) 1), composer), composer, 56);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The block captures the original arguments, so a later recomposition of this scope
            // reruns ContentSurface with the same inputs.
            scope.block = new ContentSurfaceRestart(color, shape, border, elevation, content, changed);
        }
    }

    public static final void ContentSurfaceWithDefaults(SurfaceColor color, BorderStyle border, SurfaceElevation elevation, ContentBlock content, UiComposer composer, int changed) {
        composer.startRestartGroup(-449719819);
        // The border slot is forced to 0x10 and never compared; elevation is compared in the third
        // slot.
        int dirty = (composer.changed(color) ? 4 : 2) | changed | 0x10 | (composer.changed(elevation) ? 256 : 128);
        BorderStyle resolvedBorder;
        if (composer.shouldExecute(dirty & 1, (dirty & 0x493) != 1170)) {
            composer.startDefaults();
            int defaultsDirty;
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
                defaultsDirty = dirty & ~0x70;
                resolvedBorder = border;
            } else {
                // Unless bit 0 says to keep the passed border, the border comes from the nearest
                // provided LocalBorderStyle.
                resolvedBorder = (BorderStyle) composer.consume(BorderStyleKt.LocalBorderStyle);
                defaultsDirty = dirty & ~0x70;
            }
            composer.endDefaults();
            // Color bits keep their place, elevation's slot shifts left three (256 becomes 2048,
            // ContentSurface's changed value), and 0x6000 fills the content slot so ContentSurface
            // does not compare it.
            ContentSurface(color, (SurfaceShape) composer.consume(LocalSurfaceStyle), resolvedBorder, elevation, content, composer, defaultsDirty & 0xe | defaultsDirty << 3 & 0x1c00 | 0x6000);
        } else {
            composer.skipToGroupEnd();
            resolvedBorder = border;
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new SurfaceDefaultsRestart(color, resolvedBorder, elevation, content, changed, (byte) 1);
        }
    }
}
