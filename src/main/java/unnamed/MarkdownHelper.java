/*
 * One class whose byte tag, fixed at construction, picks behaviour for many small interfaces. Most
 * members give fixed answers: identity streams, a fixed key and name, a new single-thread executor
 * and a default settings snapshot. getFlagValue reads a flag chosen by the tag. The static methods
 * parse light markdown emphasis. renderPlain calls findLines, which widens a range to whole lines.
 * findLines calls parseEmphasis, which pairs markers while skipLink steps over URLs. splitSpans
 * then drops the marker characters and cuts the text into runs that share one set of active
 * emphasis types.
 */
package unnamed;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MarkdownHelper implements Transformer, ItemFilter, StreamCodec, SettingsParser, KeyFactoryProvider,
        ExecutorSupplier, Keyed, FlagSupplier, BoundsCalculator, RangeListener, TypeClassifier {

    public static final MarkdownHelper KIND_1 = new MarkdownHelper((byte) 1);
    public static final MarkdownHelper KIND_2 = new MarkdownHelper((byte) 2);
    /**
     * skipLink compares these against lowercased text, so they must stay lowercase.
     */
    public static final String[] LINK_PREFIXES = {"http://", "https://", "www."};
    public static final TaggedValue TAGGED_ONE = new TaggedValue((byte) 1);
    public static final TaggedValue TAGGED_ZERO = new TaggedValue((byte) 0);
    public static final MarkdownHelper KIND_5 = new MarkdownHelper((byte) 5);
    public static final MarkdownHelper KIND_6 = new MarkdownHelper((byte) 6);
    public static final MarkdownHelper KIND_7 = new MarkdownHelper((byte) 7);
    public static final MarkdownHelper SERVICE_FLAG_READER = new MarkdownHelper((byte) 25);
    public static final MarkdownHelper EXPERIMENT_FLAG_READER = new MarkdownHelper((byte) 26);
    public static final MarkdownHelper CLIENT_FLAG_READER = new MarkdownHelper((byte) 27);
    public static final MarkdownHelper MAX_PUBLIC_EVENTS_READER = new MarkdownHelper((byte) 28);
    public static final MarkdownHelper RETRY_INTERVAL_READER = new MarkdownHelper((byte) 29);
    /**
     * Read by toString and getFlagValue; the constructors set it to the given byte, 9 or 21.
     */
    public final byte type;

    public MarkdownHelper() {
        type = 9;
        new StateHolder(null, false);
    }

    /**
     * The owner is ignored; every call returns the same defaults, with an expiry one hour
     * (3,600,000 ms) after the current time.
     */
    public static SettingsSnapshot createPolicy(MarkdownHelper owner) {
        SessionConfig sessionConfig = new SessionConfig(8);
        FeatureFlags featureFlags = new FeatureFlags(true, false, false);
        long expiresAt = System.currentTimeMillis() + 3600000L;
        CollectionSettings collectionSettings = new CollectionSettings(false);
        return new SettingsSnapshot(expiresAt, sessionConfig, featureFlags, 10.0, 1.2, 60, collectionSettings);
    }

    /**
     * Найти выделения в строках, затронутых диапазоном.
     *
     * @param text  исходная строка
     * @param start начальная позиция поиска
     * @param end   конечная позиция поиска
     * @return список выделений
     */
    public static ArrayList findLines(CharSequence text, int start, int end) {
        // Although named for lines, the list collects emphasis spans from every line that the
        // range touches.
        ArrayList lines = new ArrayList<>();
        if (text.length() != 0) {
            // The start is clamped, then moved back to just after the previous newline; in
            // "ab\ncd", a start of 4 becomes 3.
            int lineStart = RangeUtils.coerceIn(start, 0, text.length());
            int length = text.length();
            if (lineStart > length) {
                lineStart = length;
            }
            while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') {
                --lineStart;
            }
            // The end is clamped, then moved forward to the next newline or the text end; in
            // "ab\ncd", an end of 3 becomes 5.
            int lineEnd = RangeUtils.coerceIn(end, 0, text.length());
            if (lineEnd < 0) {
                lineEnd = 0;
            }
            while (lineEnd < text.length() && text.charAt(lineEnd) != '\n') {
                ++lineEnd;
            }
            int pos = lineStart;
            // Each pass parses one line [pos, cur) and jumps past its newline, so no line is
            // parsed twice.
            while (pos <= lineEnd) {
                int cur = Math.max(pos, 0);
                while (cur < text.length() && text.charAt(cur) != '\n') {
                    ++cur;
                }
                parseEmphasis(text, pos, cur, lines);
                pos = cur + 1;
            }

        }
        return lines;
    }

    /**
     * Разобрать выделения в строке.
     *
     * @param text  исходная строка
     * @param start начальная позиция поиска
     * @param end   конечная позиция поиска
     * @param out   результирующий список
     */
    public static void parseEmphasis(CharSequence text, int start, int end, ArrayList out) {
        int i = start;
        while (i < end) {
            // A URL is skipped whole, so underscores or asterisks inside a link never open
            // emphasis.
            int linkEnd = skipLink(text, i, end);
            if (linkEnd > i) {
                i = linkEnd;
                continue;
            }
            char c = text.charAt(i);
            EmphasisType type = null;
            if (c == '~') type = EmphasisType.STRIKETHROUGH;
            else if (c == '*') type = EmphasisType.BOLD;
            else if (c == '_') type = EmphasisType.ITALIC;
            if (type == null) {
                ++i;
                continue;
            }
            char markerChar = text.charAt(i);
            // An opener must not follow a letter, a digit or the same marker, so "a*b" and the
            // second star of "**" do not open.
            if (i > 0) {
                char prev = text.charAt(i - 1);
                if (prev == markerChar || Character.isLetterOrDigit(prev)) {
                    ++i;
                    continue;
                }
            }
            if (i + 1 >= end) {
                ++i;
                continue;
            }
            char next = text.charAt(i + 1);
            // The opener also needs a following character inside the line that is neither
            // whitespace nor the same marker.
            if (next == markerChar || RadixChecker.isWhitespace(next)) {
                ++i;
                continue;
            }
            int closing = -1;
            char marker2 = text.charAt(i);
            // The search starts two characters on, so the emphasized text is at least one
            // character long.
            int j = i + 2;
            while (j < end) {
                int ls = skipLink(text, j, end);
                if (ls > j) {
                    j = ls;
                    continue;
                }
                // A closer must not follow whitespace or a doubled marker. It must be followed by
                // the text end or by a character that is neither the marker nor a letter or digit.
                // In "*hi* x" it closes at 3.
                if (text.charAt(j) == marker2) {
                    char before = text.charAt(j - 1);
                    Character after = j + 1 < text.length() ? text.charAt(j + 1) : null;
                    if (!RadixChecker.isWhitespace(before)) {
                        if (before == marker2) {
                            ++j;
                            continue;
                        }
                        if (after == null || (after != marker2 && !Character.isLetterOrDigit(after))) {
                            closing = j;
                            break;
                        }
                    }
                }
                ++j;
            }
            if (closing >= 0) {
                // The span is end-exclusive and includes both markers, e.g. [0, 4) for "*hi*". The
                // inner text is parsed again, so "*a _b_ c*" yields both spans, and scanning
                // resumes after the closer.
                out.add(new EmphasisSpan(type, i, closing + 1));
                parseEmphasis(text, i + 1, closing, out);
                i = closing + 1;
                continue;
            }
            ++i;
        }
    }

    /**
     * Преобразует markdown в обычный текст, удаляя символы выделения.
     *
     * @param text исходная строка
     * @return обычный текст
     */
    public static String renderPlain(String text) {
        int length = text.length();
        int i = 0;
        // Text with no spans is returned as given; otherwise the segment texts are joined without
        // their styles, so "*hi* x" becomes "hi x".
        ArrayList spans = findLines(text, 0, length);
        if (spans.isEmpty()) {
            return text.toString();
        }
        StringBuilder builder = new StringBuilder(text.length());
        ArrayList segments = splitSpans(text, spans);
        int size = segments.size();
        while (i < size) {
            Object segment = segments.get(i);
            i++;
            builder.append(((TextSegment) segment).text);
        }
        return builder.toString();
    }

    /**
     * Разбивает строку на список сегментов текста с выделением.
     *
     * @param text  исходная строка
     * @param spans список выделений
     * @return список сегментов
     */
    public static ArrayList splitSpans(String text, ArrayList spans) {
        // Marks the opening and closing marker positions so those characters are left out of every
        // segment.
        boolean[] markers = new boolean[text.length()];
        HashMap changeAt = new HashMap<>();
        EnumEntryList entries = EmphasisType.entries;
        int size = spans.size();
        for (int index = 0; index < size; index++) {
            EmphasisSpan span = (EmphasisSpan) spans.get(index);
            int start = span.start;
            EmphasisType type = span.type;
            int end = span.end;
            markers[start] = true;
            int last = end - 1;
            markers[last] = true;
            // Each type's count rises at the character after the opener and falls at the closer,
            // so span [0, 4) adds at 1 and subtracts at 3. Counting per type lets nested spans of
            // one type overlap.
            Integer openKey = start + 1;
            Object opening = changeAt.get(openKey);
            if (opening == null) {
                opening = new int[entries.getSize()];
                changeAt.put(openKey, opening);
            }
            ((int[]) opening)[type.ordinal()]++;
            Integer closeKey = last;
            Object closing = changeAt.get(closeKey);
            if (closing == null) {
                closing = new int[entries.getSize()];
                changeAt.put(closeKey, closing);
            }
            ((int[]) closing)[type.ordinal()]--;
        }

        ArrayList segments = new ArrayList<>();
        int[] active = new int[entries.getSize()];
        StringBuilder buf = new StringBuilder();
        int length = text.length();
        Set current = EmptySet.INSTANCE;
        // At each change point the counts are updated. If the set of types with a positive count
        // differs from the current set, the buffered text is emitted under the old set before
        // switching.
        for (int i = 0; i < length; i++) {
            int[] delta = (int[]) changeAt.get(i);
            if (delta != null) {
                int deltaLength = delta.length;
                for (int k = 0; k < deltaLength; k++) {
                    active[k] += delta[k];
                }
                ArrayList activeTypes = new ArrayList<>();
                EntryIterator iterator = new EntryIterator(entries);
                while (iterator.hasNext()) {
                    Object entry = iterator.next();
                    if (active[((EmphasisType) entry).ordinal()] > 0) {
                        activeTypes.add(entry);
                    }
                }
                Set set = ListCopier.toSet(activeTypes);
                if (!set.equals(current)) {
                    if (buf.length() > 0) {
                        segments.add(new TextSegment(buf.toString(), current));
                        buf.setLength(0);
                    }
                    current = set;
                }
            }

            if (!markers[i]) {
                buf.append(text.charAt(i));
            }
        }

        // The last run is emitted after the loop, because no change point follows it.
        if (buf.length() > 0) {
            segments.add(new TextSegment(buf.toString(), current));
        }

        return segments;
    }

    /**
     * Пропустить ссылку, если текущая позиция содержит URL.
     *
     * @param text  исходная строка
     * @param start начальная позиция
     * @param end   конечная позиция
     * @return новая позиция
     */
    public static int skipLink(CharSequence text, int start, int end) {
        char c = text.charAt(start);
        if ((c == 'h' || c == 'H' || c == 'w' || c == 'W') && (start <= 0 || !Character.isLetterOrDigit(text.charAt(start - 1)))) {
            for (int j = 0; j < LINK_PREFIXES.length; ++j) {
                String prefix = LINK_PREFIXES[j];
                if (start + prefix.length() <= text.length()) {
                    boolean match = true;
                    for (int k = 0; k < prefix.length(); ++k) {
                        if (Character.toLowerCase(text.charAt(start + k)) != prefix.charAt(k)) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        int end2 = start + prefix.length();
                        while (end2 < end && !RadixChecker.isWhitespace(text.charAt(end2))) {
                            ++end2;
                        }
                        return end2;
                    }
                }
            }
        }
        return start;
    }

    @Override
    public final Object apply(Object o) {
        // The input is cast to a byte array, so any other type throws ClassCastException.
        return (byte[]) o;
    }

    @Override
    public final boolean isSupported(Object o) {
        return true;
    }

    @Override
    public final InputStream wrapInput(InputStream in) {
        return in;
    }

    public void getScreenBounds(View view, Rect rect) {
        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        rect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    public final Object getKeyFactory(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // With no provider, the default provider lookup is used.
        if (provider == null) {
            return KeyFactory.getInstance(algorithm);
        }
        return KeyFactory.getInstance(algorithm, provider);
    }

    @Override
    public final int getTypeCode(Object o) {
        return 5;
    }

    @Override
    public final Object get() {
        // Each call creates a new single-thread executor.
        return new ExecutorWrapper(Executors.newSingleThreadExecutor(), (byte) 1);
    }

    @Override
    public final String getName() {
        return "identity";
    }

    @Override
    public final SettingsSnapshot parsePolicy(MarkdownHelper policyOwner, JSONObject json) {
        // The JSON is ignored; the result is the same as createPolicy.
        return createPolicy(policyOwner);
    }

    @Override
    public final OutputStream wrapOutput(SinkOutputStream out) {
        return out;
    }

    public void onRangeChanged(BackDispatchOwner owner, int start, int end) {}

    @Override
    public final String toString() {
        // Tags 10 and 11 have fixed names; all others use Object's form.
        switch (this.type) {
            case 10:
                return "Empty";
            case 11:
                return "opencensus-trace-span-key";
            default:
                return super.toString();
        }
    }

    @Override
    public final String getKey() {
        return "commenturl";
    }

    @Override
    public final Object getFlagValue() {
        // Tags 25, 26 and 27 return a Boolean from the service, experiment and client flags. Tag
        // 28 returns the per-day event cap, default 50000, narrowed to an Integer. Any other tag
        // returns the retry interval as a Long, default 120000.
        switch (this.type) {
            case 25: {
                ServiceFlags flags = (ServiceFlags) ServiceFlagsHolder.INSTANCE.supplier.value;
                boolean booleanValue = (Boolean) ServiceFlags.enabled.get();
                return new Boolean(booleanValue);
            }
            case 26: {
                ExperimentFlagsHolder.INSTANCE.get();
                boolean booleanValue = (Boolean) ExperimentFlags.factory.createBoolean(0, "45834224", false).get();
                return new Boolean(booleanValue);
            }
            case 27: {
                ClientFlags flags = (ClientFlags) ClientFlagsHolder.INSTANCE.supplier.value;
                boolean booleanValue = (Boolean) ClientFlags.enabled.get();
                return new Boolean(booleanValue);
            }
            case 28: {
                List values = MeasurementDefaults.values;
                UploadFlagsHolder.INSTANCE.get();
                return (int) ((Long) UploadFlags.factory.createLong(50000L, "measurement.upload.max_public_events_per_day", 77).get())
                        .longValue();
            }
            default: {
                List values = MeasurementDefaults.values;
                UploadFlagsHolder.INSTANCE.get();
                return (Long) UploadFlags.factory.createLong(120000L, "measurement.sgtm.upload.retry_interval", 56).get();
            }
        }
    }

    public MarkdownHelper(byte type) {
        this.type = type;
    }

    /**
     * The view is ignored; only the tag is set.
     */
    public MarkdownHelper(View view) {
        type = 21;
    }
}
