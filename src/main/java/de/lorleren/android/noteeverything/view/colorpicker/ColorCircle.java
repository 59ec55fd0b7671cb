package de.lorleren.android.noteeverything.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;


/**
 * A color circle displays a circle with a clickable color ring and a color preview circle in the middle to check how
 * the colors look in real compared to the current ring position. To listen for changes of the current selected color
 * implement the {@link OnColorChangedListener}.
 */
public class ColorCircle extends View {
	
	/** This array defines all color parts around the ring. */
	public final int[] colors = new int[] {
			0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
	};
	
	/** Used for the color ring. */
	public final Paint ringPaint;
	
	/** Used for the preview circle. */
	public final Paint centerPaint;
	
	/** The pixel radius of the circle. */
	public float radius;
	
	/** Flag to check if the circle is pressed. */
	public boolean pressed;
	
	/** Flag to check if we are inside of the circle while pressing on it. */
	public boolean touchInside;
	
	/** Listener to react on color changes. */
	public OnColorChangedListener listener;
	
	/**
	 * Constructor.
	 * 
	 * @param context reference to the context
	 * @param attrs the attribute set to define if attributes were defined in the layout file
	 */
	public ColorCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gradient is centred at 0,0, which works only because onDraw translates the canvas to
		// the view centre first. The first and last colors are equal, so the ring has no seam.
		Shader s = new SweepGradient(0, 0, colors, null);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setShader(s);
		ringPaint.setStyle(Paint.Style.STROKE);
		
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setStrokeWidth(5);
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		// circle position
		final float r = Math.min(getWidth(), getHeight()) / 2;
		final float x = radius;
		// The preview radius plus twice the stroke width leaves a gap before the ring. Example:
		// radius 40 with stroke 5 gives 50.
		final float centerRadius = x + centerPaint.getStrokeWidth() * 2;
		
		// draw it
		canvas.translate(getWidth() / 2, getHeight() / 2);
		// The stroke straddles its path, so a width of r - centerRadius drawn at the midpoint
		// covers exactly centerRadius..r. Example: r 100 and centerRadius 50 give width 50 at
		// radius 75.
		ringPaint.setStrokeWidth(r - centerRadius);
		canvas.drawCircle(0, 0, (r + centerRadius) / 2, ringPaint);
		canvas.drawCircle(0, 0, radius, centerPaint);
		
		// indicate the pressed state
		if (pressed) {
			// setAlpha changes the paint color, so the color is saved and restored along with the
			// FILL style. Otherwise the preview and getColor() would keep the faded alpha.
			final int color = centerPaint.getColor();
			centerPaint.setStyle(Paint.Style.STROKE);
			
			if (touchInside) {
				centerPaint.setAlpha(0xFF);
			} else {
				centerPaint.setAlpha(0x80);
			}
			
			canvas.drawCircle(0, 0, radius + centerPaint.getStrokeWidth(), centerPaint);
			centerPaint.setStyle(Paint.Style.FILL);
			centerPaint.setColor(color);
		}
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// constrain the circle diameter to 40% of the smallest possible view size
		final int minSize = Math.min(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		
		// The radius is 40% of the smaller side, halved. Example: a 300 px side gives 60.
		radius = minSize * 0.4f / 2;
		
		// adjust size to indicate a circle
		setMeasuredDimension(minSize, minSize);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX() - (getWidth() / 2);
		final float y = event.getY() - (getHeight() / 2);
		
		// compute distance from center of the circle to the touch point
		boolean inCircle = (PointF.length(x, y) <= radius);
		
		switch (event.getAction()) {
		// set pressed states
		case MotionEvent.ACTION_DOWN:
			// A down outside the preview falls through to the move case. It is then handled as a
			// ring pick, and so is any point outside the preview, including the corners.
			pressed = inCircle;
			
			if (pressed) {
				touchInside = true;
				invalidate();
				return true;
			}
			
			// fall through
			
			// handle drag on circle
		case MotionEvent.ACTION_MOVE:
			// A press that started on the preview never changes the color. Dragging only toggles
			// touchInside, which sets the outline alpha.
			if (pressed) {
				if (touchInside != inCircle) {
					touchInside = inCircle;
					invalidate();
				}
				
				return true;
			}
			
			// get angle relative to the circle
			float angle = (float) Math.atan2(y, x);
			
			// need to turn angle [-PI ; PI] into unit [0, 1]
			float unit = angle / (2 * (float) Math.PI);
			
			// atan2 returns [-PI, PI], so negative halves are wrapped into [0, 1). Example: -PI/2
			// gives -0.25, which becomes 0.75. Screen y points down, so the angle runs clockwise.
			if (unit < 0) {
				unit += 1;
			}
			
			// get the color based on the angle
			int color;
			if (unit <= 0) {
				color = colors[0];
			} else if (unit >= 1) {
				color = colors[colors.length - 1];
			} else {
				// compute the exact position where needs to be interpolated
				float p = unit * (colors.length - 1);
				// Because unit < 1 here, i stays at most colors.length - 2, so i + 1 is a valid
				// index. Example: unit 0.25 gives p 1.5, i = 1 and ratio 0.5.
				int i = (int) p;
				p -= i;
				
				// interpolate between the nearest colors
				int c0 = colors[i];
				int c1 = colors[i + 1];
				
				int a = ave(Color.alpha(c0), Color.alpha(c1), p);
				int r = ave(Color.red(c0), Color.red(c1), p);
				int g = ave(Color.green(c0), Color.green(c1), p);
				int b = ave(Color.blue(c0), Color.blue(c1), p);
				
				color = Color.argb(a, r, g, b);
			}
			
			// set the color to the center of the circle
			centerPaint.setColor(color);
			
			// notify about color change
			if (listener != null) {
				listener.onColorChanged(this, color);
			}
			
			invalidate();
			return true;
			
			// end of touch event
		case MotionEvent.ACTION_UP:
			if (pressed) {
				// A selection is reported only when the finger is lifted inside the preview. The
				// pressed state is cleared either way.
				if (inCircle) {
					// notify about selection
					if (listener != null) {
						listener.onColorPicked(this, centerPaint.getColor());
					}
				}
				
				pressed = false;
				invalidate();
				return true;
			}
			
			break;
		}
		
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	/**
	 * Calculates the average of two integer values taking an average ratio into account.
	 * 
	 * @param min minimum value
	 * @param max maximum value
	 * @param ratio ratio value (should be between 0 and 1)
	 * @return distance from minimum value to maximum value based on the ratio parameter
	 */
	private static int ave(int min, int max, float ratio) {
		// A ratio of 0 yields min and 1 yields max, and min may exceed max. Example: ave(255, 0,
		// 0.5) = 255 + round(-127.5) = 128.
		return min + Math.round(ratio * (max - min));
	}
	
	/**
	 * To get the current selected color call this method.
	 * 
	 * @return current selected color
	 */
	public int getColor() {
		return centerPaint.getColor();
	}
	
	/**
	 * Set the given color as default selection.
	 * 
	 * @param color selected color
	 */
	public void setColor(int color) {
		centerPaint.setColor(color);
		invalidate();
	}
	
	/**
	 * Set the listener to get notified about color changes.
	 * 
	 * @param listener notification listener
	 */
	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}
}
