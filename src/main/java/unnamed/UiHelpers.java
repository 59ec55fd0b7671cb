/*
 * Holds three static helpers: one builds a DensityConfig from the display density and font scale,
 * one runs a block through BlockingRunner, and one merges one ProtoMap into another.
 */
package unnamed;

import android.content.Context;

import java.util.AbstractMap;

public abstract class UiHelpers {
    public static final DensityConfig createDensityConfig(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        FontScaler scaler;
        // When FontScalers.forScale returns null, a LinearFontScaler built from the same font
        // scale is used.
        DensityConfig config = new DensityConfig(context.getResources().getDisplayMetrics().density, fontScale,
                (scaler = FontScalers.forScale(fontScale)) == null ? new LinearFontScaler(fontScale) : scaler);
        return config;
    }

    public static final Object runBlocking(fn1 block) {
        // Clears the interrupted flag of the calling thread.
        Thread.interrupted();
        return BlockingRunner.run(EmptyContext.INSTANCE, new BackupRestoreLambda(block, null, (byte) 7));
    }

    /**
     * The target is returned unchanged if the source is empty; otherwise a non-mutable target is
     * copied before putAll. Source entries overwrite equal keys, and a non-ProtoMap argument
     * throws ClassCastException.
     */
    public static final ProtoMap mergeMaps(Object target, Object source) {
        ProtoMap result = (ProtoMap) target;
        AbstractMap map = (ProtoMap) source;
        if (!map.isEmpty()) {
            if (!result.mutable) {
                result = result.mutableCopy();
            }
            result.ensureMutable();
            if (!map.isEmpty()) {
                result.putAll(map);
            }
        }
        return result;
    }
}
