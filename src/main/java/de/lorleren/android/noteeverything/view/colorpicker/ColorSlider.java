package de.lorleren.android.noteeverything.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;


/**
 * With this slider you are able to set the passion of a given color by dragging the slider from 0% to 100%.
 * To listen for changes of the current selected color implement the {@link OnColorChangedListener}.
 */
public class ColorSlider extends View {
	
	/** Internal paint to draw the slider. */
	public final Paint paint;
	
	/** The starting color to set the passion and the ending color to unset it. */
	public int startColor, endColor;
	
	/** Listener to react on color changes. */
	public OnColorChangedListener listener;
	
	/**
	 * Constructor.
	 * 
	 * @param context reference to the context
	 * @param attrs the attribute set to define if attributes were defined in the layout file
	 */
	public ColorSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		// set an initial gradient
		setColors(Color.WHITE, Color.BLACK);
	}
	
	/**
	 * Set the colors to define the gradient.
	 * 
	 * @param start the starting color to set the passion
	 * @param end the ending color to unset it
	 */
	public final void setColors(int start, int end) {
		startColor = start;
		endColor = end;
		// Before layout getHeight() is 0, so the gradient built from the constructor is replaced
		// in onSizeChanged.
		Shader s = new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
		paint.setShader(s);
		invalidate();
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		// draw the slider
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only an EXACTLY spec yields a nonzero size. AT_MOST gives min(0, size) = 0, and
		// UNSPECIFIED keeps 0.
		int width = 0;
		int height = 0;
		
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSpec = MeasureSpec.getSize(widthMeasureSpec);
		if (wMode == MeasureSpec.EXACTLY) {
			width = wSpec;
		} else if (wMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, wSpec);
		}
		
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSpec = MeasureSpec.getSize(heightMeasureSpec);
		if (hMode == MeasureSpec.EXACTLY) {
			height = hSpec;
		} else if (hMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, hSpec);
		}
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// adjust the gradient to the new size
		Shader s = new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
		paint.setShader(s);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// start computing the color based on the y position
		float y = event.getY();
		// Defaults to the start color, which covers touches at or above the top edge.
		int color = startColor;
		int startColor = ColorSlider.this.startColor;
		int endColor = ColorSlider.this.endColor;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The top edge maps to the start color and the bottom to the end color, with values
			// outside the view clamped. Example: y 50 in a 200 px view gives 0.25.
			float p = y / getHeight();
			if (p <= 0) {
				// get starting color
			} else if (p >= 1) {
				color = endColor;
			} else {
				// interpolate between start and end colors
				int c0 = startColor;
				int c1 = endColor;
				
				int a = ave(Color.alpha(c0), Color.alpha(c1), p);
				int r = ave(Color.red(c0), Color.red(c1), p);
				int g = ave(Color.green(c0), Color.green(c1), p);
				int b = ave(Color.blue(c0), Color.blue(c1), p);
				
				color = Color.argb(a, r, g, b);
			}
			
			// notify about color change
			if (listener != null) {
				listener.onColorChanged(this, color);
			}
			invalidate();
			break;
		}
		
		// All events are consumed, but only DOWN and MOVE report a color. UP reports nothing.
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
		// 0.5) = 128.
		return min + Math.round(ratio * (max - min));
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
