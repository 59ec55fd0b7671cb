/*
 * An image button used as a tab. It draws a label, with an optional icon to its left, centered
 * horizontally near the bottom edge over its image. Themed attributes supply the images and text
 * colors: index 0 is the pressed image, 1 and 2 the selected image and text color, 3 and 4 the
 * unselected ones. onDraw recomputes text and icon positions while layoutDirty is set, which
 * onSizeChanged and the icon setters set.
 */
package de.lorleren.android.noteeverything.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

import unnamed.DisplayUtil;
import unnamed.StyleableAttrs;

public class TabButton extends ImageButton {
    /**
     * The button's own selection flag; isSelected returns this, not the framework's state.
     */
    public boolean selectedState = false;

    public String text = "";

    public Drawable icon = null;

    public int iconSize = 0;

    /**
     * textX and textY are the label's draw position, with textY as its baseline.
     */
    public float textY = 0.0f, textX = 0.0f;

    public float iconY = 0.0f, iconX = 0.0f;

    public boolean layoutDirty = true;

    /**
     * Read by index: 0 pressed image, 1 and 2 selected image and color, 3 and 4 unselected image
     * and color.
     */
    public final TypedArray styleAttributes;

    public final Paint textPaint;

    public TabButton(final Context context, final AttributeSet attributes) {
        super(context, attributes);
        this.styleAttributes = this.getContext().getTheme().obtainStyledAttributes(StyleableAttrs.TAB_BUTTON);
        this.textPaint = new Paint();
        this.textPaint.setTextSize(DisplayUtil.dpToPx(this.getContext(), 16));
        this.textPaint.setAntiAlias(true);

        // Applies the unselected image and text color, since styleAttributes is already set.
        this.setSelected(false);
        this.setScaleType(ImageView.ScaleType.FIT_XY);
        this.setBackgroundDrawable(null);
        this.setBackgroundColor(Color.TRANSPARENT);

        this.invalidate();
    }

    public String getText() {
        return this.text;
    }

    @Override
    public final boolean isSelected() {
        return this.selectedState;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (this.layoutDirty) {
            final float textWidth = this.textPaint.measureText(this.text);
            final float lineNumberHeight = DisplayUtil.dpToPx(this.getContext(), 20);

            // Puts the text baseline 20 dp above the bottom edge.
            this.textY = this.getHeight() - lineNumberHeight;

            // Adding the negative ascent gives the top of the text. iconY then centers the icon on
            // the text's middle: baseline 100, ascent -15, descent 5 and icon 24 give top 85,
            // height 20 and iconY 83.
            final float baselineY = this.textY + this.textPaint.ascent();
            final float textHeight = -this.textPaint.ascent() + this.textPaint.descent();
            // With an icon, the text starts iconSize plus 3 dp to the right of iconX. The gap is
            // counted in the centered width only when there is an icon. Example: width 200, text 60,
            // gap 54 gives iconX 43 and textX 97.
            final float gapY = DisplayUtil.dpToPx(this.getContext(), 3) + this.iconSize;
            float totalWidth = textWidth;

            if (this.icon != null) {
                totalWidth += gapY;
            }

            this.iconX = (this.getWidth() - totalWidth) / 2.0f;
            this.textX = this.icon != null ? this.iconX + gapY : this.iconX;
            this.iconY = (baselineY + textHeight / 2.0f) - this.iconSize / 2;
        }

        if (this.icon != null) {
            // Bounds are set on every draw, because the positions may have been recomputed.
            this.icon.setBounds((int) this.iconX, (int) this.iconY, (int) (this.iconX +
                    this.iconSize), (int) (this.iconY + this.iconSize));
            this.icon.draw(canvas);
        }

        canvas.drawText(this.text, this.textX, this.textY, this.textPaint);
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.layoutDirty = true;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Shows the pressed drawable on touch down. On touch up or cancel the drawable for the current
            // selection state is restored.
            this.setImageDrawable(this.styleAttributes.getDrawable(0));
            this.invalidate();
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.setSelected(this.selectedState);
            this.invalidate();
        }

        return super.onTouchEvent(event);
    }

    public void setCompoundIcon(final int iconId) {
        if (iconId != 0) {
            this.icon = this.getResources().getDrawable(iconId);
        } else {
            this.icon = null;
        }
        this.layoutDirty = true;
    }

    public void setCompoundIconSize(final int size) {
        // The size is given in dp and stored in pixels.
        this.iconSize = DisplayUtil.dpToPx(this.getContext(), size);
        this.layoutDirty = true;
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selectedState = selected;

        final TypedArray styleAttributes = this.styleAttributes;
        // When styleAttributes is null, only the flag is stored and the image and color stay as
        // they are.
        if (styleAttributes != null) {
            if (this.selectedState) {
                this.setImageDrawable(styleAttributes.getDrawable(1));

                this.textPaint.setColor(styleAttributes.getColor(2, Color.DKGRAY));
            } else {
                this.setImageDrawable(styleAttributes.getDrawable(3));

                this.textPaint.setColor(styleAttributes.getColor(4, Color.WHITE));
            }
        }

        this.invalidate();
    }

    public void setText(final String text) {
        this.text = text;
    }
}
