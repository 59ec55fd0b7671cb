/*
 * An input filter that passes edited text through the emoji manager once the manager reports load
 * state 1. In states 0 and 3 it registers a lazily created callback for its text view and leaves
 * the text unchanged.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

/**
 * InputFilter, который передаёт вставляемый текст в обработчик эмодзи.
 *
 * <p>Пока обработчик не загружен, регистрирует обратный вызов инициализации для целевого
 * текстового вида.</p>
 */
public final class EmojiInputFilter implements InputFilter {

    public final TextView textView;
    public InitCallback delegate;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart,
                               int dEnd) {
        // In the layout editor the text is returned untouched and the emoji manager is never
        // consulted.
        if (textView.isInEditMode()) {
            return source;
        }

        int type = EmojiManager.get().getLoadState();
        switch (type) {
            case 1:
                // Refilling an empty field with the view's own text is passed through; otherwise
                // only the inserted range start..end is processed, cut out first when it is not
                // the whole source.
                if (!(dEnd == 0 && dStart == 0 && dest.length() == 0
                        && source == textView.getText()) && source != null) {
                    CharSequence charSequence = source;
                    if (start != 0 || end != source.length()) {
                        charSequence = source.subSequence(start, end);
                    }

                    return EmojiManager.get().process(0, charSequence.length(), 0, charSequence);
                } else {
                    return source;
                }
            case 0:
                // Fallthrough
            case 3:
                EmojiManager helper = EmojiManager.get();

                // The callback is created once and reused, so every registration passes the same
                // object.
                if (delegate == null) {
                    delegate = new InitCallback(textView, this);
                }

                helper.registerInitCallback(delegate);
            // States 0 and 3 fall through here after registering, so the source is returned
            // unprocessed until loading finishes.
            default:
                return source;
        }
    }
}
