/*
 * Draws a VU meter needle over a background drawable, swinging with the level of the attached
 * recorder. Each onDraw reads the recorder's amplitude and maps it to an angle between π/8 and
 * 7π/8. The needle jumps up at once but falls back slowly, and while the recorder is in state 1
 * the view schedules its next frame 70 ms later. setRecorder starts this cycle by calling
 * invalidate.
 */
package de.lorleren.android.noteeverything;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppLogger;
import unnamed.AudioCallbacks;
import unnamed.AudioRecorderPlayer;

/**
 * View to draw a VUMeter
 */
public class VUMeter extends View
{
    public final Paint mForegroundPaint;
    public final Paint mShadowPaint;

    /**
     * Must be an AudioRecorderPlayer at runtime, because onDraw casts it to read its state and
     * recorder.
     */
    public AudioCallbacks mRecorder;

    /**
     * Needle angle in radians from the previous frame, which the decay starts from.
     */
    public float mCurrentAngle;

    private static final float MAX_ANGLE = (float) Math.PI * 7 / 8;
    private static final float MIN_ANGLE = (float) Math.PI / 8;
    private static final float MAX_AMPLITUDE = 32768;

    public VUMeter( final Context context, final AttributeSet attributeSet )
    {
        super( context, attributeSet );
        setBackgroundDrawable( context.getResources().getDrawable( R.drawable.vu_meter ) );

        mForegroundPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        mForegroundPaint.setColor( 0xFFFFFFFF );

        mShadowPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        mShadowPaint.setColor( 0x3C000000 );

        mRecorder = null;
        mCurrentAngle = 0.0f;
    }

    public void setRecorder( final AudioCallbacks audioCallbacks )
    {
        mRecorder = audioCallbacks;
        invalidate();
    }

    @Override
    public final void onDraw( final Canvas canvas )
    {
        super.onDraw( canvas );

        float targetAngle = MIN_ANGLE;
        if( mRecorder != null )
        {
            final AudioRecorderPlayer player = (AudioRecorderPlayer) mRecorder;
            int amplitude = 0;
            if( player.state == 1 )
            {
                try
                {
                    amplitude = player.recorder.getMaxAmplitude();
                }
                catch( IllegalStateException e )
                {
                    AppLogger.instance.error( e );
                }
            }
            // Linear map from amplitude to angle: 16384 gives π/8 + 0.5 × 3π/4 = π/2, an upright
            // needle.
            targetAngle = MIN_ANGLE + ( amplitude * ( MAX_ANGLE - MIN_ANGLE ) / MAX_AMPLITUDE );
        }

        // A rising level shows at once, while a falling one drops at most 0.18 rad per frame; from
        // 2.0 toward π/8 the next frame draws 1.82.
        if( targetAngle > mCurrentAngle )
            mCurrentAngle = targetAngle;
        else
            mCurrentAngle = Math.max( targetAngle, mCurrentAngle - 0.18f );

        // Keeps the needle at or below 7π/8 even when the amplitude maps past it.
        mCurrentAngle = Math.min( mCurrentAngle, MAX_ANGLE );

        final float viewWidth, viewHeight;
        viewWidth = getWidth();
        viewHeight = getHeight();

        final float centerX, centerY, radius;
        centerX = viewWidth / 2;
        // The pivot sits 13.5 px above the bottom edge, the 3.5 px dot radius plus a 10 px margin,
        // and the needle is four fifths of the view height long.
        centerY = viewHeight - 3.5f - 10;
        radius = viewHeight * 4 / 5;

        final float dx, dy;
        // Because dx and dy are subtracted from the pivot, small angles point left, 7π/8 points
        // right, and the tip always lies above the pivot.
        dx = (float) Math.cos( mCurrentAngle ) * radius;
        dy = (float) Math.sin( mCurrentAngle ) * radius;

        // The shadow, shifted 2 px right and down, is drawn first so the white needle and pivot
        // dot cover it.
        canvas.drawLine( centerX - dx + 2, centerY - dy + 2, centerX + 2, centerY + 2, mShadowPaint );
        canvas.drawCircle( centerX + 2, centerY + 2, 3.5f, mShadowPaint );

        canvas.drawLine( centerX - dx, centerY - dy, centerX, centerY, mForegroundPaint );
        canvas.drawCircle( centerX, centerY, 3.5f, mForegroundPaint );

        if( mRecorder != null )
        {
            // keep redrawing while the recorder is in state 1 (recording)
            if( ( (AudioRecorderPlayer) mRecorder ).state == 1 )
                postInvalidateDelayed( 70 );
        }
    }

}
