/*
 * Animator listener for one RecyclerAnimator item, in one of two modes fixed by which constructor
 * is used. At animation end both modes detach the listener, report the holder finished, drop it
 * from a pending list and call dispatchFinishedWhenDone. Mode 0 also restores full alpha at end
 * and uses pendingRemovals; mode 1 uses pendingMoves and restores alpha on cancel instead.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ViewAnimatorListener extends AnimatorListenerAdapter {
    public final RecyclerAnimator adapter;
    public final byte animationType;
    public final ViewPropertyAnimator animator;
    public final View itemView;
    public final ViewHolder viewHolder;

    /**
     * Taking the animator before the view selects mode 0.
     */
    public ViewAnimatorListener(RecyclerAnimator adapterVar, ViewHolder viewHolder, ViewPropertyAnimator animator, View itemView) {
        this.animationType = (byte) 0;
        this.adapter = adapterVar;
        this.viewHolder = viewHolder;
        this.animator = animator;
        this.itemView = itemView;
    }

    /**
     * Taking the view before the animator selects mode 1.
     */
    public ViewAnimatorListener(RecyclerAnimator adapterVar, ViewHolder viewHolder, View itemView, ViewPropertyAnimator animator) {
        this.animationType = (byte) 1;
        this.adapter = adapterVar;
        this.viewHolder = viewHolder;
        this.itemView = itemView;
        this.animator = animator;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (this.animationType) {
            case (byte) 1:
                // Only mode 1 resets alpha on cancel; mode 0 falls back to the adapter class's
                // handling.
                this.itemView.setAlpha(1.0f);
                return;
            default:
                super.onAnimationCancel(animation);
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.animationType) {
            case (byte) 0:
                ViewPropertyAnimator animator = this.animator;
                // Detaching keeps this listener from firing for later animations run through the
                // same animator.
                animator.setListener(null);
                this.itemView.setAlpha(1.0f);
                RecyclerAnimator recyclerAnimator = this.adapter;
                ViewHolder viewHolder = this.viewHolder;
                recyclerAnimator.dispatchFinished(viewHolder);
                // The holder leaves the pending list before dispatchFinishedWhenDone runs, so that
                // call sees the list without it.
                recyclerAnimator.pendingRemovals.remove(viewHolder);
                recyclerAnimator.dispatchFinishedWhenDone();
                return;
            default:
                ViewPropertyAnimator otherAnimator = this.animator;
                otherAnimator.setListener(null);
                RecyclerAnimator adapterVar = this.adapter;
                ViewHolder otherViewHolder = this.viewHolder;
                adapterVar.dispatchFinished(otherViewHolder);
                adapterVar.pendingMoves.remove(otherViewHolder);
                adapterVar.dispatchFinishedWhenDone();
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch (this.animationType) {
            case (byte) 0:
                this.adapter.getClass();
                return;
            default:
                this.adapter.getClass();
                return;
        }
    }
}
