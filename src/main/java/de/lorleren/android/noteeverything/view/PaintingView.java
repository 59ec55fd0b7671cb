/*
 * Finger drawing surface: each touch stroke becomes a Path of quadratic curves, and up to ten
 * finished strokes are kept with their own Paints in undoPaths and undoPaints instead of being
 * drawn into the bitmap. onDraw layers the bitmap, those pending strokes and the stroke in
 * progress over a white background. Pending strokes are drawn into the backing Canvas from
 * setBitmap when getBitmap is called or when an eleventh stroke would overflow the list. setBitmap
 * resets the pending lists and the changed flag.
 */
package de.lorleren.android.noteeverything.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.lorleren.android.noteeverything.EditPaintNote;
import de.lorleren.android.noteeverything.R;

import java.util.LinkedList;

import unnamed.UndoableChangeListener;

public class PaintingView extends View {
    public Bitmap bitmap = null;

    /**
     * Wraps bitmap for drawing pending strokes; null until setBitmap gets a non-null bitmap.
     */
    public Canvas canvas = null;

    /**
     * Decoded from resources on the first switch to read-only and kept afterwards.
     */
    public Bitmap lockBitmap;

    public final Rect clipRect = new Rect();

    public boolean readOnly = false;

    /**
     * Set by any touch while editable and cleared by setBitmap.
     */
    public boolean changed = true;

    public final Rect dirtyRect = new Rect();

    public final RectF pathBounds = new RectF();

    public UndoableChangeListener undoableChangeListener;

    /**
     * Stroke in progress, replaced by a fresh Path at each touch up.
     */
    public Path path = new Path();

    public final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);

    /**
     * Paint for the next stroke. It is copied at each touch up, so finished strokes keep their own
     * color and width and later setColor or setStrokeWidth calls affect only new strokes.
     */
    public Paint paint;

    /**
     * mX and mY hold the last accepted touch point, which serves as the control point of the next
     * curve segment.
     */
    public float mX;

    public float mY;

    /**
     * Oldest first, index for index with undoPaints, and never longer than ten.
     */
    public final LinkedList<Path> undoPaths = new LinkedList<>();

    public final LinkedList<Paint> undoPaints = new LinkedList<>();

    public PaintingView(final Context context, final AttributeSet attributes) {
        super(context, attributes);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(Color.BLACK);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(12);
    }

    public final void addQuadPoint(final float x, final float y) {
        final float dx = Math.abs(x - this.mX);
        final float dy = Math.abs(y - this.mY);
        // Moves under one pixel on both axes are dropped. Each segment uses the last point as
        // control and the midpoint as end: from (0,0) to (10,4) it adds quadTo(0,0,5,2).
        if ((dx >= 1) || (dy >= 1)) {
            this.path.quadTo(this.mX, this.mY, (x + this.mX) / 2, (y + this.mY) / 2);
            this.mX = x;
            this.mY = y;
        }
    }

    public Bitmap getBitmap() {
        Path path;
        // Draws every pending stroke into the bitmap, oldest first, so the returned bitmap holds
        // the whole drawing and the pending lists end up empty.
        while ((path = this.undoPaths.poll()) != null) {
            final Paint paint = this.undoPaints.poll();
            this.canvas.drawPath(path, paint);
        }

        // The listener is cast to EditPaintNote, so it must be that type when set.
        if (this.undoableChangeListener != null) {
            ((EditPaintNote) this.undoableChangeListener).invalidateOptionsMenu();
        }

        return this.bitmap;
    }

    public int getColor() {
        return this.paint.getColor();
    }

    public float getStrokeWidth() {
        return this.paint.getStrokeWidth();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        canvas.drawColor(0xFFFFFFFF);

        // Strokes are drawn in their own layer, so a stroke's Xfermode acts only on the bitmap and
        // strokes and not on the white background.
        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), this.bitmapPaint,
                Canvas.ALL_SAVE_FLAG);

        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0, 0, this.bitmapPaint);
        }

        for (int i = 0; i < this.undoPaths.size(); i++) {
            canvas.drawPath(this.undoPaths.get(i), this.undoPaints.get(i));
        }

        canvas.drawPath(this.path, this.paint);

        canvas.restore();

        if (this.readOnly) {
            // The lock icon is placed 10 pixels in from the top right corner of the clip.
            canvas.getClipBounds(this.clipRect);
            canvas.drawBitmap(this.lockBitmap,
                    this.clipRect.right - 10 - this.lockBitmap.getWidth(), 10, this.paint);
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        if (this.readOnly) {
            return false;
        }

        if (!this.changed) {
            this.changed = true;
        }

        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.requestFocus();

                this.path.moveTo(x, y);
                this.mX = x;
                this.mY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                final int historySize = event.getHistorySize();
                // Batched historical samples are added before the current point so fast moves
                // still yield a smooth curve.
                for (int i = 0; i < historySize; i++) {
                    this.addQuadPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                this.addQuadPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the last accepted point, which the midpoint curves stop short
                // of.
                this.path.lineTo(this.mX, this.mY);

                // With ten strokes pending, the oldest is drawn into the bitmap before the new one
                // is added, keeping the list at ten.
                if (this.undoPaths.size() >= 10) {
                    final Path removePath = this.undoPaths.poll();
                    final Paint removePaint = this.undoPaints.poll();
                    if (this.canvas != null) {
                        this.canvas.drawPath(removePath, removePaint);
                    }
                }

                this.undoPaths.add(this.path);
                this.undoPaints.add(this.paint);

                this.path = new Path();

                final Paint lastPaint = this.paint;
                final Xfermode xferMode = lastPaint.getXfermode();
                this.paint = new Paint(lastPaint);
                this.paint.setXfermode(xferMode);

                if (this.undoableChangeListener != null) {
                    ((EditPaintNote) this.undoableChangeListener).invalidateOptionsMenu();
                }
                break;
            default:
                break;
        }

        // Invalidates the path bounds widened on each side by the stroke width.
        final float halfStroke = this.paint.getStrokeWidth();
        this.path.computeBounds(this.pathBounds, false);
        this.dirtyRect.set((int) (this.pathBounds.left - halfStroke),
                (int) (this.pathBounds.top - halfStroke),
                (int) (this.pathBounds.right + halfStroke),
                (int) (this.pathBounds.bottom + halfStroke));

        this.invalidate(this.dirtyRect);
        return true;
    }

    public void setBitmap(final Bitmap bitmap) {
        // Null recycles the current bitmap and drops the canvas. Otherwise the given bitmap is
        // drawn into directly. Either way the pending strokes are discarded.
        if (bitmap == null) {
            if (this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
                this.canvas = null;
            }
            this.changed = false;
        } else {
            this.bitmap = bitmap;
            this.canvas = new Canvas(this.bitmap);
            this.changed = false;
            this.invalidate();
        }

        this.undoPaths.clear();
        this.undoPaints.clear();
    }

    public void setChanged(final boolean changed) {
        this.changed = changed;
    }

    public void setColor(final int color) {
        this.paint.setColor(color);
    }

    public void setOnUndoableChangeListener(final UndoableChangeListener l) {
        this.undoableChangeListener = l;
    }

    public void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
        if (readOnly && (this.lockBitmap == null)) {
            this.lockBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
                    R.drawable.lock);
        }
        this.invalidate();
    }

    public void setStrokeWidth(final float width) {
        this.paint.setStrokeWidth(width);
    }
}
