/*
 * Text span that recolors the characters it covers by setting the paint color each time the draw
 * state is updated.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public final class ColorSpan
                extends CharacterStyle
                implements MarkdownSpan {
    public final int color;

    public ColorSpan(int color) {
        this.color = color;
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        tp.setColor(color);
    }
}
