/*
 * Static helpers that share no state. They are two index-aligned tables of reserved analytics
 * parameter names and their short forms, a composable that provides a content color and a merged
 * text style to its content, and a writer of tagged index values to an OrderedValueEncoder. It
 * also has a parameter-name truncator and a mapping from java.util.logging levels to numeric
 * priorities. writeValue recurses into arrays and maps and sends doubles through writeDouble.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public abstract class AnalyticsUtils {

    public static final String[] RESERVED_PARAM_NAMES = new String[]{"firebase_last_notification", "first_open_time", "first_visit_time", "last_deep_link_referrer", "user_id", "last_advertising_id_reset", "first_open_after_install", "lifetime_user_engagement", "session_user_engagement", "non_personalized_ads", "ga_session_number", "ga_session_id", "last_gclid", "session_number", "session_id"};
    /**
     * Both tables hold 15 entries, matched by index. ga_session_number and session_number both map
     * to _sno, and ga_session_id and session_id both map to _sid.
     */
    public static final String[] RESERVED_PARAM_ABBREVIATIONS = new String[]{"_ln", "_fot", "_fvt", "_ldl", "_id", "_lair", "_fi", "_lte", "_se", "_npa", "_sno", "_sid", "_lgclid", "_sno", "_sid"};

    /**
     * Merges the given style into the ambient text style and provides it, together with the color,
     * to content. When nothing forces execution the body is skipped, and the restart block can
     * re-run the group with the same arguments.
     */
    public static final void ProvideLocalValue(long color, TextStyling textStyle, ContentLambda content, RecompositionTracker composer, int changed) {
        composer.startRestartGroup(-684938728);
        // Bit flags recording which parameters changed since the last composition.
        int dirty = (composer.changed(color) ? 4 : 2) | changed | (composer.changed(textStyle) ? 32 : 16);
        // Content's own change is checked only when the caller left bits 0x180 clear; otherwise
        // the caller's bits in changed stand.
        if ((changed & 0x180) == 0) {
            dirty |= composer.changedInstance(content) ? 256 : 128;
        }
        // 0x93 keeps bit 1 and the three unchanged bits 2, 16 and 128, which together make 146, so
        // only an all-unchanged call may skip. Example: a changed color gives 4|16|128 = 148, and
        // 148 & 0x93 = 144, so the body runs.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            LocalValueBinding[] bindings = new LocalValueBinding[2];
            LocalKey textStyleLocal = TextStyleLocals.LOCAL_TEXT_STYLE;
            TextStyling mergedStyle = ((TextStyling) composer.consume(textStyleLocal)).merge(textStyle);
            bindings[0] = ContentColorLocals.LOCAL_CONTENT_COLOR.provides(new ColorValue(color));
            bindings[1] = textStyleLocal.provides(mergedStyle);
            // Shifting right by 3 moves content's bits 128 and 256 down to 16 and 32, then masks
            // with 0x70; 8 is ORed in as a fixed flag.
            TokenColorUtils.provideValues(bindings, content, composer, 8 | dirty >> 3 & 0x70);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        // A non-null scope receives a restarter that holds the original arguments, including
        // changed.
        if (scope != null) {
            scope.updateBlock = new ProvideLocalValueRestarter(color, textStyle, content, changed);
        }
    }

    /**
     * NaN writes only tag 13 with no payload, so every NaN encodes alike; other values write tag
     * 15 and then the number.
     */
    public static void writeDouble(double d, OrderedValueEncoder encoder) {
        if (Double.isNaN(d)) {
            encoder.writeLong(13L);
            return;
        }
        encoder.writeLong(15L);
        // 0.0 == -0.0 is true, so both zeros take this branch and are written as 0.0, making them
        // encode identically.
        if (d == -0.0d) {
            encoder.writeDouble(0.0d);
        } else {
            encoder.writeDouble(d);
        }
    }

    // Writes a type tag followed by the value's encoded parts.
    public static void writeValue(IndexValue value, OrderedValueEncoder encoder) {
        switch (StringConcat.ordinalOf(value.getTypeCase())) {
            case 0:
                encoder.writeLong(5L);
                return;
            case 1:
                encoder.writeLong(10L);
                encoder.writeLong(value.getBooleanValue() ? 1L : 0L);
                return;
            case 2:
                // Integers share tag 15 with doubles and are written as doubles, so 3 and 3.0
                // produce the same output.
                encoder.writeLong(15L);
                encoder.writeDouble((double) value.getIntegerValue());
                return;
            case 3:
                writeDouble(value.getDoubleValue(), encoder);
                return;
            case 4:
                TimestampValue timestamp = value.getTimestampValue();
                encoder.writeLong(20L);
                encoder.writeLong((long) timestamp.getSeconds());
                encoder.writeLong((long) timestamp.getNanos());
                return;
            case 5:
                String stringValue = value.getStringValue();
                encoder.writeLong(25L);
                encoder.writeString(stringValue);
                // Tag 2 follows variable-length content here and also in the bytes, array, regex,
                // binary and generic map cases.
                encoder.writeLong(2L);
                return;
            case 6:
                ByteSequence bytesValue = value.getBytesValue();
                encoder.writeLong(30L);
                encoder.writeBytes(bytesValue);
                encoder.writeLong(2L);
                return;
            case 7:
                String reference = value.getReferenceValue();
                encoder.writeLong(37L);
                ArrayList arrayList = new ArrayList();
                // Empty pieces from leading, trailing or doubled slashes are dropped. Example:
                // projects/p/databases/d/documents/coll/doc yields seven segments, and only coll
                // and doc (indexes 5 and 6) are written, each after tag 60.
                for (String str : reference.split("/")) {
                    if (!str.isEmpty()) {
                        arrayList.add(str);
                    }
                }
                ResourcePath path = ResourcePaths.fromSegments(arrayList);
                int size = path.segments.size();
                // Segments before index 5 are not encoded.
                for (int i = 5; i < size; i++) {
                    String segment = path.getSegment(i);
                    encoder.writeLong(60L);
                    encoder.writeString(segment);
                }
                return;
            case 8:
                GeoPointValue geoPoint = value.getGeoPointValue();
                encoder.writeLong(45L);
                encoder.writeDouble(geoPoint.getLatitude());
                encoder.writeDouble(geoPoint.getLongitude());
                return;
            case 9:
                ArrayValue arrayValue = value.getArrayValue();
                encoder.writeLong(50L);
                // Elements are written recursively in list order with no count, so the closing tag
                // 2 marks the end.
                for (IndexValue element : (List<IndexValue>) arrayValue.getValues()) {
                    writeValue(element, encoder);
                }
                encoder.writeLong(2L);
                return;
            case 10:
                MapValue mapValue = value.getMapValue();
                // The detected kind selects a special encoding for marker-keyed maps; ordinals
                // above 9 reach the generic map branch.
                int ordinal = MapValueTypes.detect(value).ordinal();
                if (ordinal == 0) {
                    encoder.writeLong(47L);
                    Map regexFields = ((IndexValue) mapValue.getFields().get("__regex__")).getMapValue().getFields();
                    encoder.writeString(((IndexValue) regexFields.get("pattern")).getStringValue());
                    encoder.writeString(((IndexValue) regexFields.get("options")).getStringValue());
                    encoder.writeLong(2L);
                    return;
                } else if (ordinal == 1) {
                    encoder.writeLong(43L);
                    byte[] bytes = ((IndexValue) mapValue.getFields().get("__oid__")).getStringValue().getBytes();
                    ByteSequenceCopier copier = ByteSequence.COPIER;
                    encoder.writeBytes(ByteSequence.copyFrom(bytes, 0, bytes.length));
                    return;
                } else if (ordinal == 2) {
                    encoder.writeLong(15L);
                    encoder.writeDouble((double) ((IndexValue) mapValue.getFields().get("__int__")).getIntegerValue());
                    return;
                } else if (ordinal == 3) {
                    // Double.parseDouble throws NumberFormatException on an unparseable string; a
                    // parsed value then follows writeDouble's NaN and zero rules.
                    writeDouble(Double.parseDouble(((IndexValue) mapValue.getFields().get("__decimal128__")).getStringValue()), encoder);
                    return;
                } else if (ordinal == 4) {
                    encoder.writeLong(22L);
                    Map timestampFields = ((IndexValue) mapValue.getFields().get("__request_timestamp__")).getMapValue().getFields();
                    // Seconds fill the high 32 bits and the low 32 bits of increment fill the low
                    // half. Example: seconds 1 and increment 2 give 4294967298.
                    encoder.writeLong((((IndexValue) timestampFields.get("seconds")).getIntegerValue() << 32) | (((IndexValue) timestampFields.get("increment")).getIntegerValue() & 4294967295L));
                    return;
                } else if (ordinal == 5) {
                    ByteSequence binary = ((IndexValue) mapValue.getFields().get("__binary__")).getBytesValue();
                    // When the first byte is 0 it is dropped and the rest goes under tag 30, the
                    // tag plain bytes use; any other first byte keeps every byte under tag 31.
                    if ((binary.byteAt(0) & 255) == 0) {
                        encoder.writeLong(30L);
                        encoder.writeBytes(binary.substring(1, binary.size()));
                    } else {
                        encoder.writeLong(31L);
                        encoder.writeBytes(binary);
                    }
                    encoder.writeLong(2L);
                    return;
                } else if (ordinal == 6) {
                    encoder.writeLong(7L);
                    return;
                } else if (ordinal == 7) {
                    encoder.writeLong(999L);
                    return;
                } else if (ordinal == 8) {
                    encoder.writeLong(2147483647L);
                    return;
                } else if (ordinal != 9) {
                    encoder.writeLong(55L);
                    // Entries follow the map's own iteration order, each key under tag 25 like a
                    // string, followed by its value.
                    for (Map.Entry entry : (Set<Map.Entry>) mapValue.getFields().entrySet()) {
                        String key = (String) entry.getKey();
                        IndexValue fieldValue = (IndexValue) entry.getValue();
                        encoder.writeLong(25L);
                        encoder.writeString(key);
                        writeValue(fieldValue, encoder);
                    }
                    encoder.writeLong(2L);
                    return;
                } else {
                    Map vectorFields = mapValue.getFields();
                    encoder.writeLong(53L);
                    // The array length is written as a long after tag 15, and then the value field
                    // is written as a single entry, key under tag 25 followed by the array.
                    int length = ((IndexValue) vectorFields.get("value")).getArrayValue().getValuesCount();
                    encoder.writeLong(15L);
                    encoder.writeLong((long) length);
                    encoder.writeLong(25L);
                    encoder.writeString("value");
                    writeValue((IndexValue) vectorFields.get("value"), encoder);
                    return;
                }
            default:
                LogUtils.logFailure("unknown index value type ".concat(SchemaBuilder.typeName(value.getTypeCase())));
                return;
        }
    }

    /**
     * Names longer than 23 characters keep only the text after the last dot or dollar sign. With
     * neither, the scan ends at -1 and the whole name is kept for the final 23-character cut.
     * Example: com.example.VeryLongClassName (29 characters) becomes VeryLongClassName.
     */
    public static String truncateParamName(String str) {
        if (str.length() > 23) {
            int length = str.length();
            while (true) {
                length--;
                if (length < 0) {
                    length = -1;
                    break;
                } else if (str.charAt(length) == '.' || str.charAt(length) == '$') {
                    break;
                }
            }
            str = str.substring(length + 1);
        }
        String concat = "".concat(str);
        return concat.substring(0, Math.min(concat.length(), 23));
    }

    /**
     * Thresholds are checked from highest down, so in-between levels round down. SEVERE gives 6,
     * WARNING 5 and INFO 4; CONFIG (700) falls to 3 along with FINE (500), and FINER or lower
     * gives 2.
     */
    public static int toLogPriority(Level level) {
        int intValue = level.intValue();
        if (intValue >= Level.SEVERE.intValue()) {
            return 6;
        }
        if (intValue >= Level.WARNING.intValue()) {
            return 5;
        }
        if (intValue >= Level.INFO.intValue()) {
            return 4;
        }
        return intValue >= Level.FINE.intValue() ? 3 : 2;
    }
}
