/*
 * Static helpers for three jobs: reading the JSON payload of a dot-separated token, resolving and
 * blending theme colors, and providing composition-local values to a Composer. Token decoding
 * base64-decodes the second segment and converts objects and arrays recursively through toMap and
 * toList. Most failures return an empty map. The color helpers resolve theme attributes through
 * AttributeResolver and scale alpha through ColorCompositor; isLightColor converts sRGB to XYZ and
 * checks luminance against a threshold. Both provide methods open a restart group and a provider
 * group and compute the new locals scope. They then run the content, restore the outer invalid
 * flag and store a restart block.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TokenColorUtils {

    /**
     * XYZ coordinates of the D50 white point, with Y normalized to 1.
     */
    public static final float[] WHITE_POINT_D50_XYZ = {0.964212f, 1.0f, 0.825188f};

    /**
     * CIE xy chromaticity coordinates of standard illuminants.
     */
    public static final Chromaticity ILLUMINANT_C = new Chromaticity(0.31006f, 0.31616f);
    public static final Chromaticity ILLUMINANT_D50 = new Chromaticity(0.34567f, 0.3585f);
    public static final Chromaticity ILLUMINANT_D60 = new Chromaticity(0.32168f, 0.33767f);
    public static final Chromaticity ILLUMINANT_D65 = new Chromaticity(0.31271f, 0.32902f);

    /**
     * Returns the claims in the token's second dot-separated segment as nested maps and lists. Too
     * few segments, an empty payload, an unknown charset or a JSON parse error all yield
     * Collections.EMPTY_MAP.
     */
    public static Map decodeTokenClaims(String token) {
        Map result;
        UnsupportedEncodingException e;

        Preconditions.checkNotNull(token);
        // Limit -1 keeps trailing empty segments, so "a.b." yields three parts.
        String[] parts = token.split("\\.", -1);

        // A token with no dot, e.g. "abc", gives one part and is rejected here.
        if (parts.length < 2) {
            Log.e("FirebaseAppCheck", "Invalid token (too few subsections):\n".concat(token), null);
            return Collections.EMPTY_MAP;
        }

        String payload = parts[1];

        try {
            // Flag 11 combines URL_SAFE (8), NO_WRAP (2) and NO_PADDING (1), which matches
            // unpadded base64url segments.
            String str = new String(Base64.decode(payload, 11), "UTF-8");
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject != JSONObject.NULL) {
                        result = toMap(jsonObject);
                    } else {
                        result = null;
                    }
                } catch (Exception e2) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Failed to parse JSONObject into Map:\n");
                    sb.append(e2);
                    String str2 = sb.toString();
                    // Level 3 is Log.DEBUG, so this message is written only when debug logging is
                    // enabled for the tag.
                    if (Log.isLoggable("FirebaseAppCheck", 3)) {
                        Log.d("FirebaseAppCheck", str2, null);
                    }
                    result = Collections.EMPTY_MAP;
                }
            } else {
                result = null;
            }
            // An empty payload and a null result both end up as EMPTY_MAP, so callers get a map,
            // never null.
            if (result == null) {
                result = Collections.EMPTY_MAP;
            }
            return result;
        } catch (UnsupportedEncodingException e3) {
            e = e3;
            Log.e("FirebaseAppCheck", "Unable to decode token (charset unknown):\n" + e, null);
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * A nonzero resourceId means the attribute points to a color resource; otherwise data already
     * holds the ARGB value.
     */
    public static int colorFromTypedValue(Context context, TypedValue typedValue) {
        return typedValue.resourceId != 0 ? context.getColor(typedValue.resourceId) : typedValue.data;
    }

    /**
     * Scales the color's existing alpha by alpha/255, with >>> keeping the top byte unsigned.
     * Example: alpha 255 with alpha 128 gives 255*128/255 = 128.
     */
    public static int applyAlpha(int color, int alpha) {
        return ColorCompositor.withAlpha(color, ((color >>> 24) * alpha) / 255);
    }

    /**
     * Returns null when the attribute does not resolve.
     */
    public static Integer resolveColor(Context context, int attr) {
        TypedValue typedValue = AttributeResolver.resolve(context, attr);
        return typedValue != null ? colorFromTypedValue(context, typedValue) : null;
    }

    /**
     * A resource id takes priority over inline data. An inline value of 0 yields null, not a list.
     */
    public static ColorStateList resolveColorStateList(Context context, int attr) {
        TypedValue typedValue = AttributeResolver.resolve(context, attr);
        if (typedValue == null) {
            return null;
        }
        int i = typedValue.resourceId;
        if (i != 0) {
            return ColorStateListResolver.resolve(context, i);
        }
        int i2 = typedValue.data;
        if (i2 != 0) {
            return ColorStateList.valueOf(i2);
        }
        return null;
    }

    /**
     * True only when relative luminance Y exceeds 50 on a 0..100 scale. Transparent (0) returns
     * false at once, and the alpha of other colors is ignored.
     */
    public static boolean isLightColor(int color) {
        if (color != Color.TRANSPARENT) {
            // Reuses a per-thread scratch array, so each thread allocates it at most once.
            ThreadLocal tempArray = ColorCompositor.TEMP_ARRAY;
            double[] outXyz = (double[]) tempArray.get();
            if (outXyz == null) {
                outXyz = new double[3];
                tempArray.set(outXyz);
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            if (outXyz.length != 3) {
                ErrorReporter.invalidArgument("outXyz must have a length of 3.");
                return false;
            }
            // Convert sRGB components to linear values
            double sr = red / 255.0;
            double linearRed;
            // sRGB inverse companding: a linear segment below 0.04045 and a 2.4 power curve above
            // it. E.g. 255 gives 1.0, 128 gives about 0.216.
            if (sr < 0.04045) {
                linearRed = sr / 12.92;
            } else {
                linearRed = Math.pow((sr + 0.055) / 1.055, 2.4);
            }
            double sg = green / 255.0;
            double linearGreen;
            if (sg < 0.04045) {
                linearGreen = sg / 12.92;
            } else {
                linearGreen = Math.pow((sg + 0.055) / 1.055, 2.4);
            }
            double sb = blue / 255.0;
            double linearBlue;
            if (sb < 0.04045) {
                linearBlue = sb / 12.92;
            } else {
                linearBlue = Math.pow((sb + 0.055) / 1.055, 2.4);
            }
            // X, Y and Z scaled to 0..100 with the sRGB-to-XYZ matrix; only Y feeds the decision.
            outXyz[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0;
            double luminance = outXyz[1] = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0;
            outXyz[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0;
            // Example: mid grey 128 gives Y ≈ 21.6, so false; white gives 100, so true.
            if (luminance / 100.0 > 0.5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts nested arrays and objects recursively; primitives and JSONObject.NULL elements are
     * added unchanged.
     */
    public static ArrayList toList(JSONArray jSONArray) throws JSONException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            Object obj = jSONArray.get(i);
            if (obj instanceof JSONArray) {
                obj = toList((JSONArray) obj);
            } else if (obj instanceof JSONObject) {
                obj = toMap((JSONObject) obj);
            }
            arrayList.add(obj);
        }
        return arrayList;
    }

    /**
     * Recursion depth follows the JSON nesting; JSONObject.NULL values become Java null entries in
     * the map.
     */
    public static JsonMap toMap(JSONObject jsonObject) throws JSONException {
        JsonMap jsonMap = new JsonMap(0);
        Iterator keys = jsonObject.keys();
        while (keys.hasNext()) {
            String next = (String) keys.next();
            Object obj = jsonObject.get(next);
            if (obj instanceof JSONArray) {
                obj = toList((JSONArray) obj);
            } else if (obj instanceof JSONObject) {
                obj = toMap((JSONObject) obj);
            } else if (obj.equals(JSONObject.NULL)) {
                obj = null;
            }
            jsonMap.put(next, obj);
        }
        return jsonMap;
    }

    /**
     * Scales the alpha of i2 by f, rounds it, and composites the result with i through
     * ColorCompositor.composite. Example: f = 0.5 on an opaque i2 gives alpha round(127.5) = 128.
     */
    public static int compositeWithAlpha(float f, int i, int i2) {
        return ColorCompositor.composite(ColorCompositor.withAlpha(i2, Math.round(Color.alpha(i2) * f)), i);
    }

    /**
     * Opens a restart group and a provider group (key 201) and builds the scope from the parent
     * scope plus the provided values. It records that scope under key 202 before content runs, so
     * nested reads see it.
     */
    public static final void provideValues(final ProvidedValue[] values, final ContentLambda content,
                                           Composer composer, final int changed) {
        composer.startRestartGroup(415205898);
        IntStack lastProviders = composer.providersInvalidStack;
        PersistentMap parentScope = composer.localScope();
        composer.startGroup(201, ComposerKeys.providerKey);
        PersistentMap providers;
        boolean invalid;
        // While inserting there is no stored slot data, so the merged scope is written fresh and
        // never marks providers invalid.
        if (composer.inserting) {
            providers = composer.mergeProviders(parentScope,
                    ProvidedValueMerger.merge(values, parentScope, PersistentMap.EMPTY));
            composer.writerHasAProvider = true;
            invalid = false;
        } else {
            SlotReader reader = composer.reader;
            // Slot 0 of the current group holds the previously stored scope and slot 1 the
            // previously provided values.
            PersistentMap oldScope = (PersistentMap) reader.groupGet(reader.currentGroup, 0);
            SlotReader reader2 = composer.reader;
            PersistentMap oldValues = (PersistentMap) reader2.groupGet(reader2.currentGroup, 1);
            PersistentMap newValues = ProvidedValueMerger.merge(values, parentScope, oldValues);
            if (composer.canSkip() && !composer.reusing && oldValues.equals(newValues)) {
                // Nothing changed: skip the provider group and keep the old scope
                int nodeCount = composer.groupNodeCount;
                // skipGroup returns the node count of the skipped group, which is added so the
                // parent's count stays correct.
                composer.groupNodeCount = composer.reader.skipGroup() + nodeCount;
                providers = oldScope;
                invalid = false;
            } else {
                providers = composer.mergeProviders(parentScope, newValues);
                // Invalid when reusing or when the merged scope differs from the stored one; only
                // then is updateProviders called below.
                invalid = composer.reusing || !StringUtils.equal(providers, oldScope);
            }
        }
        if (invalid && !composer.inserting) {
            composer.updateProviders(providers);
        }

        // The outer invalid flag is pushed so that nested providers can each restore it after
        // their content finishes.
        lastProviders.push(composer.providersInvalid ? 1 : 0);
        composer.providersInvalid = invalid;
        composer.providerCache = providers;
        composer.recordProviderUpdate(ComposerKeys.providerValuesKey, 202, 0, providers);
        // Shifts out the first parameter's change bits and keeps bits 1 to 3 for content, e.g.
        // changed 48 gives 6.
        content.invoke(composer, changed >> 3 & 0xe);
        composer.endGroup(false);
        composer.endGroup(false);
        // The outer flag is restored only after both groups have closed.
        composer.providersInvalid = lastProviders.pop() != 0;

        composer.providerCache = null;
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart block keeps changed, values and content under tag 4, so this scope can
            // run again with the same arguments.
            endRestartGroup.block = new RecomposeBlock((byte) 4, changed, values, content);
        }
    }

    /**
     * Single-value variant. The LocalValue is remembered in the slot table, so an equal value
     * skips updateValue. The scope entry is replaced only when override is set or the local is not
     * already in the scope.
     */
    public static final void provideComposition(final ProvidedValue value, final ContentLambda content,
                                                Composer composer, final int changed) {
        composer.startRestartGroup(-149765515);
        IntStack lastProviders = composer.providersInvalidStack;
        PersistentMap persistentMap = composer.localScope();
        composer.startGroup(201, ComposerKeys.providerKey);
        Object remembered = composer.rememberedValue();
        LocalValue previous;
        // EMPTY means nothing was remembered yet, so provide receives a null previous value.
        if (StringUtils.equal(remembered, EmptyMarker.EMPTY)) {
            previous = null;
        } else {
            previous = (LocalValue) remembered;
        }

        CompositionLocal compositionLocal = (CompositionLocal) value.compositionLocal;
        LocalValue localValue = compositionLocal.provide(value, previous);
        boolean localsAreEqual = localValue.equals(previous);
        if (!localsAreEqual) {
            composer.updateValue(localValue);
        }

        boolean invalid;
        if (composer.inserting) {
            // Without override, an entry already in the parent scope for the same local is kept.
            if (value.override || !persistentMap.containsKey(compositionLocal)) {
                persistentMap = persistentMap.put(compositionLocal, localValue);
            }
            composer.writerHasAProvider = true;
            invalid = false;
        } else {
            SlotReader reader = composer.reader;
            int group = reader.currentGroup;
            // The previously stored scope is read from the current group's aux slot.
            PersistentMap oldScope = (PersistentMap) reader.auxAt(reader.groups, group);
            if (composer.canSkip() && localsAreEqual || !value.override && persistentMap.containsKey(compositionLocal)) {
                if (localsAreEqual && !composer.providersInvalid || !composer.providersInvalid) {
                    persistentMap = oldScope;
                }
            } else {
                persistentMap = persistentMap.put(compositionLocal, localValue);
            }
            // The stored scope and the new one are compared by reference, not with equals.
            invalid = composer.reusing || oldScope != persistentMap;
        }
        if (invalid && !composer.inserting) {
            composer.updateProviders(persistentMap);
        }

        lastProviders.push(composer.providersInvalid ? 1 : 0);
        composer.providersInvalid = invalid;
        composer.providerCache = persistentMap;
        composer.recordProviderUpdate(ComposerKeys.providerValuesKey, 202, 0, persistentMap);
        content.invoke(composer, changed >> 3 & 0xe);
        composer.endGroup(false);
        composer.endGroup(false);
        composer.providersInvalid = lastProviders.pop() != 0;

        composer.providerCache = null;
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart block uses tag 3 and keeps the single value instead of an array.
            endRestartGroup.block = new RecomposeBlock((byte) 3, changed, value, content);
        }
    }
}
