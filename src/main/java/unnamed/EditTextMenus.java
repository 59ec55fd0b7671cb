/*
 * Static helpers for an EditText: three add menu items ordered after existing ones, and
 * toggleSurround wraps or unwraps each selected line in a character. The rest look up sparse-map
 * values, map powers of two to indexes and test for surrounding characters. Each menu helper reads
 * its title from a string resource and logs an exception to AppLogger instead of throwing it.
 */
package unnamed;

import android.text.Editable;
import android.view.Menu;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public abstract class EditTextMenus {
    /**
     * Marker stored in SparseMap values; getSparseValue reports a slot holding it as null, the
     * same as a missing key.
     */
    public static final Object NULL_SENTINEL = new Object();

    /**
     * The cast requires a ScanEditText and sits outside the try, so another EditText type throws;
     * the item is added only when a barcode listener is set, at one past the highest existing
     * order.
     */
    public static final void addScanMenuItem(EditText editText, Menu menu) {
        if (((ScanEditText) editText).getBarcodeInsertedListener() != null) {
            try {
                String string = editText.getContext().getString(2131755405);
                string.getClass();
                menu.add(0, 2131755405, maxMenuOrder(menu) + 1, string).setOnMenuItemClickListener(new ScanMenuClickListener(editText)).getClass();
            } catch (Exception e) {
                AppLogger.logger.error(e);
            }
        }
    }

    public static final void addInsertMenuItems(EditText editText, Menu menu) {
        // Example: with a highest existing order of 5 the three items get orders 6, 7 and 8; if a
        // title lookup throws before its increment, the next item takes that order.
        int order = maxMenuOrder(menu);
        // One formatter is shared by all three listeners, which differ only in the byte argument
        // 0, 1 or 2.
        DateFormatter dateFormatter = new DateFormatter(editText.getContext(), (byte) 16);
        try {
            String string = editText.getContext().getString(2131755406);
            string.getClass();
            order++;
            menu.add(0, 2131755406, order, string).setOnMenuItemClickListener(new InsertMenuItemListener(dateFormatter, editText, (byte) 0)).getClass();
        } catch (Exception e) {
            AppLogger.logger.error(e);
        }
        try {
            String string = editText.getContext().getString(2131755411);
            string.getClass();
            order++;
            menu.add(0, 2131755411, order, string).setOnMenuItemClickListener(new InsertMenuItemListener(dateFormatter, editText, (byte) 1)).getClass();
        } catch (Exception e) {
            AppLogger.logger.error(e);
        }
        try {
            String string = editText.getContext().getString(2131755407);
            string.getClass();
            menu.add(0, 2131755407, order + 1, string).setOnMenuItemClickListener(new InsertMenuItemListener(dateFormatter, editText, (byte) 2)).getClass();
        } catch (Exception e) {
            AppLogger.logger.error(e);
        }
    }

    public static final void addSpanMenuItem(EditText editText, Menu menu) {
        // Spans overlapping the current selection; with none, no item is added.
        ScanSpan[] spans = editText.getText().getSpans(editText.getSelectionStart(), editText.getSelectionEnd(), ScanSpan.class);
        spans.getClass();
        if (spans.length == 0) {
            return;
        }
        try {
            String string = editText.getContext().getString(2131755699);
            string.getClass();
            menu.add(0, 2131755699, 0, string).setIcon(2131231024).setOnMenuItemClickListener(new SpanMenuClickListener(spans, editText)).setShowAsAction(2);
        } catch (Exception e) {
            AppLogger.logger.error(e);
        }
    }

    /**
     * Looks the key up with ArrayUtil.binarySearchInts over the first size entries of keys; a
     * negative index and a sentinel value both yield null.
     */
    public static final Object getSparseValue(SparseMap sparseMap, int key) {
        sparseMap.getClass();
        int[] keys = sparseMap.keys;
        int index = ArrayUtil.binarySearchInts(sparseMap.size, key, keys);
        if (index >= 0) {
            Object value = sparseMap.values[index];
            if (value != NULL_SENTINEL) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns the largest item order, or 0 for an empty menu or when every order is below 0.
     */
    public static final int maxMenuOrder(Menu menu) {
        int size = menu.size();
        int order = 0;
        for (int i = 0; i < size; i++) {
            order = Math.max(order, menu.getItem(i).getOrder());
        }
        return order;
    }

    /**
     * Maps a single power of two from 1 to 512 to its exponent, e.g. 16 to 4; any other value logs
     * an error and returns 0, the same result as 1.
     */
    public static int powerOfTwoToIndex(int i) {
        switch (i) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            default:
                LogUtils.logError(ExceptionFactory.formatMessage(i, "type needs to be >= FIRST and <= LAST, type="));
                return 0;
        }
    }

    /**
     * Collects each selected line as a range trimmed of whitespace. Removes c from every range if
     * all are already wrapped, otherwise wraps the unwrapped ones, then reselects the edited text.
     */
    public static final void toggleSurround(EditText editText, char c) {
        Editable editable = editText.getText();
        if (editable == null) {
            return;
        }
        int min = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int max = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (min < 0 || min == max) {
            return;
        }
        // Each selected line, trimmed of surrounding whitespace
        ArrayList arrayList = new ArrayList();
        int lineStart = min;
        while (lineStart < max) {
            int indexOf = StringSearch.indexOf(editable, '\n', lineStart, 4);
            // A line ends at the next newline, or at max when there is no newline or it lies past
            // the selection.
            int lineEnd = (indexOf < 0 || indexOf > max) ? max : indexOf;
            int start = lineStart;
            while (start < lineEnd && RadixChecker.isSpaceChar(editable.charAt(start))) {
                start++;
            }
            int end = lineEnd;
            while (true) {
                // A line made only of whitespace adds no range.
                if (end <= start) {
                    break;
                } else if (!RadixChecker.isSpaceChar(editable.charAt(end - 1))) {
                    arrayList.add(new Range(Integer.valueOf(start), Integer.valueOf(end)));
                    break;
                } else {
                    end--;
                }
            }
            lineStart = lineEnd + 1;
        }
        if (arrayList.isEmpty()) {
            return;
        }
        // Remove the character only when every range is already wrapped with it
        boolean allWrapped = true;
        int offset = 0;
        if (!arrayList.isEmpty()) {
            for (Object obj : arrayList) {
                Range range = (Range) obj;
                int start = ((Number) range.first).intValue();
                int end = ((Number) range.second).intValue();
                boolean isSurroundedBy = isSurroundedBy(editable, c, start, end);
                // A range counts as wrapped when c sits just outside it, or when it is longer than
                // 2 characters and starts and ends with c; "*a*" qualifies, "**" does not.
                if (!isSurroundedBy && (end - start <= 2 || editable.charAt(start) != c || editable.charAt(end - 1) != c)) {
                    allWrapped = false;
                    break;
                }
            }
        }
        // Index 0 and the last index set the new selection bounds, and each range before the last
        // moves offset by 2, which is added to max only.
        for (IndexedValue indexedValue : (List<IndexedValue>) CollectionUtils.toList(new IndexingIterable(new ListSource(arrayList, (byte) 5), (byte) 0))) {
            int index = indexedValue.index;
            Range range = (Range) indexedValue.value;
            int start = ((Number) range.first).intValue();
            int end = ((Number) range.second).intValue();
            boolean isFirst = index == 0;
            boolean isLast = index == arrayList.size() - 1;
            if (allWrapped) {
                if (isSurroundedBy(editable, c, start, end)) {
                    // The later position is edited first so that start still indexes the same
                    // character for the second edit; inserts below use the same order.
                    editable.delete(end, end + 1);
                    editable.delete(start - 1, start);
                    if (isFirst) {
                        min = start - 1;
                    }
                    if (isLast) {
                        max = end - 1;
                    }
                } else {
                    editable.delete(end - 1, end);
                    editable.delete(start, start + 1);
                    if (isFirst) {
                        min = start;
                    }
                    if (isLast) {
                        max = end - 2;
                    }
                }
                if (!isLast) {
                    offset -= 2;
                }
            } else if (!isSurroundedBy(editable, c, start, end)
                    && (end - start <= 2 || editable.charAt(start) != c || editable.charAt(end - 1) != c)) {
                // Example: "ab" at 3 to 5 becomes "*ab*" with inserts at 5 then 3, and a single
                // range sets min 4 and max 6, still selecting "ab".
                editable.insert(end, String.valueOf(c));
                editable.insert(start, String.valueOf(c));
                if (isFirst) {
                    min = start + 1;
                }
                if (isLast) {
                    max = end + 1;
                }
                if (!isLast) {
                    offset += 2;
                }
            } else {
                if (isFirst) {
                    min = start;
                }
                if (isLast) {
                    max = end;
                }
            }
        }
        // Clamping keeps both ends within the edited text's length.
        editText.setSelection(MathUtils.clamp(min, 0, editable.length()), MathUtils.clamp(max + offset, 0, editable.length()));
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Needs a character on both sides, so a range touching the start or end of the text is never
     * surrounded.
     */
    public static final boolean isSurroundedBy(Editable editable, char c, int start, int end) {
        return start > 0 && end < editable.length() && editable.charAt(start - 1) == c && editable.charAt(end) == c;
    }
}
