/*
 * Holds an index, a shared item list, and start and end values and keyframes that begin as null.
 * isContained reports whether this group itself is in that list; equals is not overridden, so list
 * membership is by identity.
 */
package unnamed;

import java.util.ArrayList;

public final class SelectionGroup implements GroupMember {
    public final int index;
    public final ArrayList items;
    public Float startValue;
    public Float endValue;
    public Keyframe startKeyframe;
    public Keyframe endKeyframe;

    public SelectionGroup(int index, ArrayList items) {
        this.index = index;
        this.items = items;

        startValue = endValue = null;
        startKeyframe = endKeyframe = null;
    }

    @Override
    public final boolean isContained() {
        return items.contains(this);
    }
}
