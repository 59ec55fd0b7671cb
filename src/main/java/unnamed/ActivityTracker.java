/*
 * Application-wide activity lifecycle callback with two behaviours chosen by the mode byte. In
 * mode 0 it keeps a stack of toString strings, one per created activity whose exact class is not
 * NoteEverything, and posts an ActivityStackChangedEvent on the default EventBus each time that
 * stack changes. In mode 1 it runs a DeferredAction once, on the next activity created, started or
 * resumed after the shared AtomicBoolean flag is set to true. The untyped state and target fields
 * are cast according to the mode, so each constructor must pair the right objects with its mode.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import de.lorleren.android.noteeverything.NoteEverything;
import de.lorleren.android.noteeverything.events.ActivityStackChangedEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

import org.greenrobot.eventbus.EventBus;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    // 0: tracks open activities, otherwise runs a deferred action once an activity shows up
    public final byte mode;
    /**
     * Holds a Stack of activity strings in mode 0, or the arming flag in mode 1.
     */
    public final Serializable state;
    /**
     * Holds the list of excluded Kotlin classes in mode 0, or the action to run in mode 1.
     */
    public final Object target;

    /**
     * The flag is shared with the caller, who can set it back to true to arm the action for
     * another run.
     */
    public ActivityTracker(final DeferredAction target, final AtomicBoolean state) {
        this.mode = (byte) 1;
        this.target = target;
        this.state = state;
    }

    /**
     * The stack starts empty, and only the NoteEverything class is excluded from tracking.
     */
    public ActivityTracker() {
        this.mode = (byte) 0;
        this.state = new Stack();
        this.target = CollectionsKt.listOf(Reflection.getOrCreateKotlinClass(NoteEverything.class));
    }

    private final void onActivityEnter(Activity activity) {
    }

    private final void onActivityLeave(Activity activity) {
    }

    private final void onActivityState(Activity activity, Bundle bundle) {
    }

    private final void onActivityTrace(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        switch (this.mode) {
            case 0:
                // The activity's runtime class is compared as a Kotlin class, so only that exact
                // class is skipped and subclasses are still tracked; entries are the activity's
                // toString text.
                if (!((List) this.target).contains(Reflection.getOrCreateKotlinClass(activity.getClass()))) {
                    ((Stack) this.state).add(activity.toString());
                    EventBus.getDefault().post(new ActivityStackChangedEvent());
                }
                break;
            default:
                // compareAndSet clears the flag as it reads it, so even if several callbacks race,
                // only one of them runs the action per arming.
                if (((AtomicBoolean) this.state).compareAndSet(true, false)) {
                    ((DeferredAction) this.target).perform();
                }
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        switch (this.mode) {
            case 0:
                // Stack.remove drops the first equal string; if none matches, the stack is
                // unchanged but the event is still posted.
                if (!((List) this.target).contains(Reflection.getOrCreateKotlinClass(activity.getClass()))) {
                    ((Stack) this.state).remove(activity.toString());
                    EventBus.getDefault().post(new ActivityStackChangedEvent());
                }
                break;
            default:
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        switch (this.mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        switch (this.mode) {
            case 0:
                break;
            default:
                // Same one-shot rule as on creation, so whichever of these callbacks comes first
                // consumes the flag.
                if (((AtomicBoolean) this.state).compareAndSet(true, false)) {
                    ((DeferredAction) this.target).perform();
                }
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        switch (this.mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        switch (this.mode) {
            case 0:
                break;
            default:
                // Same one-shot check, so a started activity can also trigger the action.
                if (((AtomicBoolean) this.state).compareAndSet(true, false)) {
                    ((DeferredAction) this.target).perform();
                }
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        switch (this.mode) {
            case 0:
                break;
            default:
                break;
        }
    }
}
