/*
 * Dispatches ValueAnimator update callbacks according to a kind byte. Kind 0 copies the animator's
 * interpolated fraction into an indicator's state, and kind 1 applies the animated Float as a
 * view's alpha. Any other kind invalidates the parent of a host view so that it redraws.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
   public final byte kind;
   public final Object target;

   /**
    * Always uses kind 2, so updates take the invalidation branch; the view argument is not stored.
    */
   public AnimatorUpdateHandler(InvalidationTarget target, View view) {
      this.kind = (byte)2;
      this.target = target;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      byte kind = this.kind;
      Object target = this.target;
      switch(kind) {
         case 0:
            AnimatedIndicator indicator = (AnimatedIndicator)target;
            indicator.state.fraction = indicator.interpolator.getInterpolation(indicator.animator.getAnimatedFraction());
            break;
         case 1:
            FadeTarget fadeTarget = (FadingOverlay)target;
            float alpha = ((Float)animator.getAnimatedValue()).floatValue();
            fadeTarget.view.setAlpha(alpha);
            break;
         default:
            ((View)((HostLayout)((InvalidationTarget)target).host).view.getParent()).invalidate();
      }

   }

   public AnimatorUpdateHandler(Object target, byte kind) {
      this.kind = kind;
      this.target = target;
   }
}
