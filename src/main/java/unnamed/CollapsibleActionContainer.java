/*
 * A FrameLayout that wraps a view which must also be a CollapsibleActionView, keeping it both as
 * its only child and as a typed field.
 */
package unnamed;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

public final class CollapsibleActionContainer extends FrameLayout 
        implements CollapsibleActionMarker {

    public final CollapsibleActionView actionView;
    
    public CollapsibleActionContainer(final View button) {

        super(button.getContext());
        
        this.actionView = (CollapsibleActionView)button;
       
        this.addView(button);
    }
}
