package de.lorleren.android.noteeverything;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws a filled circle in a configurable color.
 */
public class ColorView extends View {
	
	public final Paint paint;

    public ColorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
		this.paint = new Paint();
        this.paint.setColor(0xFFFFFFFF);
    }
	
	/**
	 * Get the current fill color of this view.
	 * @return Color value in ARGB format.
	 */
	public int getColor(){
		return this.paint.getColor();
	}
	
	/**
	 * Set the color this view will be filled with.
	 * @param color Color in ARGB format.
	 */
	public void setColor( final int color ){
		this.paint.setColor( color );
		// Redraw so the new color shows at once.
		this.invalidate();
	}

    @Override
    public final void onDraw( final Canvas canvas ){
        // Calculate center of view.
		int radius;
        if( this.getHeight() > this.getWidth() ){
			radius = this.getWidth();
		}else{
			radius = this.getHeight();
		}
		// The radius is half the shorter side, so the circle fits the view touching its top-left
		// corner. For an 80x120 px view the circle has radius 40 and is centered at (40,40).
		radius /= 2;
        // Draw filled circle
        canvas.drawCircle(radius, radius, radius, this.paint);
    }
}
