/*
 * Runs one of many unrelated deferred actions from a single Runnable. The kind byte set at
 * construction chooses a branch in run, and that branch casts target to the type it expects, so a
 * kind paired with the wrong target fails with ClassCastException. Instances go to handlers, task
 * queues, choreographer callbacks and view posts, and run on whatever thread executes them. Some
 * branches create a new SwitchRunnable with the same kind and target to form repeating jobs.
 * Others clear a scheduled or pending flag on their target once done. Branches cover stream
 * opening, activity recreation, layout and content-capture checks, spring animation frames, emoji
 * font loading, and small view and timer callbacks.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;

import de.lorleren.android.noteeverything.view.LinedEditText;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;

public final class SwitchRunnable implements Runnable {
    /**
     * Values 0 to 28 each have a case, and any other value runs the default branch.
     */
    public final byte kind;
    /**
     * Object the chosen branch works on. Its required type depends on kind.
     */
    public final Object target;

    public SwitchRunnable(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DeferredAction action = (DeferredAction) this.target;
                action.execute();
                return;
            }
            case 1: {
                StreamObserver observer = (StreamObserver) this.target;
                FirestoreStream stream = (FirestoreStream) observer.stream;
                Object[] logArgs = new Object[1];
                logArgs[0] = Integer.valueOf(System.identityHashCode(stream));
                // Logs the stream's identity hash in hex so lines from different stream instances
                // can be told apart.
                Logger.log(1, stream.getClass().getSimpleName(), "(%x) Stream is open", logArgs);
                // The state becomes Open before the listener's onOpen is called.
                stream.state = StreamState.Open;
                stream.listener.onOpen();
                // The health-check timer is started only when none exists, so a later run keeps
                // the existing 10-second timeout rather than adding a second one.
                if (stream.healthCheckTimer == null) {
                    stream.healthCheckTimer = stream.workerQueue.scheduleDelayed(TimerKind.HEALTH_CHECK_TIMEOUT, 10000L, new StreamTask(stream, (byte) 1));
                    return;
                }
                return;
            }
            case 2: {
                // Nothing happens for an activity that is already finishing.
                Activity activity = (Activity) this.target;
                if (activity.isFinishing()) {
                    return;
                }
                // Older platforms: relaunch through reflection when the hidden members were found
                if (Build.VERSION.SDK_INT < 28) {
                    // The main handler and the reflective members come from static fields that
                    // RecreateHelper filled in.
                    Handler handler = RecreateHelper.mainHandler;
                    Method relaunchMethod = RecreateHelper.relaunchMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    // On SDK 26 and 27 the relaunch method must have been found. Other levels
                    // below 28 only need one of the two stop methods, and they call recreate
                    // inside the tracked block below.
                    if (sdk != 26 && sdk != 27 || relaunchMethod != null) {
                        if (RecreateHelper.stopMethod != null || RecreateHelper.stopMethodLegacy != null) {
                            try {
                                // Reads hidden fields of the activity. A null token or main thread
                                // falls through to the plain recreate at the end, and so does any
                                // throwable in this block, which is caught and ignored.
                                Object token = RecreateHelper.tokenField.get(activity);
                                if (token != null) {
                                    Object mainThread = RecreateHelper.mainThreadField.get(activity);
                                    if (mainThread != null) {
                                        Application application = activity.getApplication();
                                        // Lifecycle callbacks are registered and a kind-3 PairTask
                                        // holding them and the token is posted first. The finally
                                        // block posts a kind-4 PairTask with the application and
                                        // callbacks, whether the relaunch succeeds or throws.
                                        RecreateLifecycleCallbacks callbacks = new RecreateLifecycleCallbacks(activity);
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        handler.post(new PairTask(callbacks, token, (byte) 3));
                                        try {
                                            if (sdk == 26 || sdk == 27) {
                                                // Invokes the relaunch method on the main-thread
                                                // object with the token, then nulls, zero and false
                                                // for the other eight arguments.
                                                relaunchMethod.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                            } else {
                                                activity.recreate();
                                            }
                                            return;
                                        } finally {
                                            handler.post(new PairTask(application, callbacks, (byte) 4));
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
                // Reached on SDK 28 and later, when a reflective member or field value is missing,
                // or after a throwable in the reflective path.
                activity.recreate();
                return;
            }
            case 3:
                ((Invokable) this.target).invoke();
                return;
            case 4: {
                ComposeHostView host = (ComposeHostView) this.target;
                // Layout runs in its own trace section, and the finally block closes it even if
                // layout throws.
                Trace.beginSection("measureAndLayout");
                try {
                    host.layoutDelegate.measureAndLayout(true);
                } finally {
                    Trace.endSection();
                }
                Trace.beginSection("checkForSemanticsChanges");
                try {
                    host.checkForSemanticsChanges();
                    Trace.endSection();
                    // measureAndLayoutPending is cleared only after the semantics check succeeds.
                    // If the check throws, the section is closed and the error rethrown with the
                    // flag still set.
                    host.measureAndLayoutPending = false;
                    return;
                } catch (Throwable error) {
                    Trace.endSection();
                    throw error;
                }
            }
            case 5: {
                ContentCaptureController controller = (ContentCaptureController) this.target;
                // While content capture is inactive this returns at once and leaves
                // changeCheckScheduled unchanged.
                if (!controller.isContentCaptureActive()) {
                    return;
                }
                OwnerView view = controller.view;
                Trace.beginSection("ContentCapture:changeChecker");
                try {
                    // Measure and layout are completed before the previous and current node sets
                    // are compared.
                    view.measureAndLayout(true);
                    // Scans the table of previously seen node ids. Each metadata long holds eight
                    // one-byte slot markers, and elements holds the ids in matching order, so slot
                    // s of group g is elements[g * 8 + s].
                    PackedIntSet previousIds = controller.previousNodeIds;
                    int[] elements = previousIds.elements;
                    long[] metadata = previousIds.metadata;
                    // The last metadata long is never scanned as a group. A metadata array shorter
                    // than two skips the scan entirely.
                    int lastGroup = metadata.length - 2;
                    if (lastGroup >= 0) {
                        int group = 0;
                        while (true) {
                            long slots = metadata[group];
                            // 0x8080808080808080 selects each byte's top bit. A group is skipped
                            // only when every byte has its top bit set and its lowest bit clear,
                            // meaning it has no used slots.
                            if ((((~slots) << 7) & slots & (-9187201950435737472L)) != -9187201950435737472L) {
                                // Gives 8 for every group before the last and 7 for the last one,
                                // because (~(group - lastGroup)) >>> 31 is 1 only when group
                                // equals lastGroup.
                                int slotCount = 8 - ((~(group - lastGroup)) >>> 31);
                                for (int slot = 0; slot < slotCount; slot++) {
                                    // a metadata byte below 0x80 marks a used slot
                                    if ((slots & 255) >= 128) {
                                        // Shifting by eight bits brings the next slot's marker
                                        // into the low byte.
                                        slots >>= 8;
                                    } else {
                                        int id = elements[(group << 3) + slot];
                                        // An id seen before but missing from the current nodes
                                        // queues a VIEW_DISAPPEAR event and signals the event
                                        // channel.
                                        if (!controller.currentNodes().contains(id)) {
                                            controller.pendingEvents.add(new ContentCaptureEvent(id, controller.eventTimestamp, ContentCaptureEventType.VIEW_DISAPPEAR, null));
                                            controller.eventSignal.trySend(Unit.INSTANCE);
                                        }
                                        slots >>= 8;
                                    }
                                }
                                // Only the last group has fewer than eight slots, so after it the
                                // scan stops.
                                if (slotCount != 8) {
                                    break;
                                }
                            }
                            if (group != lastGroup) {
                                group++;
                            } else {
                                break;
                            }
                        }
                    }
                    Trace.beginSection("ContentCapture:sendAppearEvents");
                    try {
                        // Appear events are worked out from the root semantics node against the
                        // previous snapshot. The buffered nodes are then updated and pending
                        // events flushed. changeCheckScheduled is reset only if all of these steps
                        // finish without throwing.
                        controller.sendAppearEvents(view.getSemanticsOwner().getRootNode(), controller.previousSnapshot);
                        Trace.endSection();
                        controller.updateBufferedNodes(controller.currentNodes());
                        controller.flushPendingEvents();
                        controller.changeCheckScheduled = false;
                        return;
                    } catch (Throwable error) {
                        Trace.endSection();
                        throw error;
                    }
                } finally {
                    // Closes the outer change-checker section on every path, including early
                    // failures.
                    Trace.endSection();
                }
            }
            case 6: {
                // Advances one frame for every animation in the handler reached through the
                // target's owner.
                FrameAnimationHandler handler = (FrameAnimationHandler) ((FrameAnimationHandler) this.target).owner.handler;
                // frameTime drives the physics step, and the separate currentTime read below is
                // used for delayed-start checks.
                long frameTime = SystemClock.uptimeMillis();
                ArrayList animations = handler.animations;
                long currentTime = SystemClock.uptimeMillis();
                // Null entries are finished animations waiting for removal and are skipped.
                // Nothing is removed during this loop, so indexes stay valid.
                for (int index = 0; index < animations.size(); index++) {
                    PhysicsAnimation animation = (PhysicsAnimation) animations.get(index);
                    if (animation != null) {
                        TimestampMap startTimes = handler.delayedStartTimes;
                        Long startTime = (Long) startTimes.get(animation);
                        if (startTime != null) {
                            // An animation whose delayed start is at or after now is skipped this
                            // frame. Once that time has passed, its entry is removed and it steps
                            // normally.
                            if (startTime.longValue() >= currentTime) {
                                continue;
                            }
                            startTimes.remove(animation);
                        }
                        long lastFrameTime = animation.lastFrameTime;
                        // A zero lastFrameTime marks the first frame. The time is recorded and the
                        // current value applied, with no physics step.
                        if (lastFrameTime == 0) {
                            animation.lastFrameTime = frameTime;
                            animation.setPropertyValue(animation.value);
                        } else {
                            boolean done;
                            animation.lastFrameTime = frameTime;
                            float durationScale = PhysicsAnimation.getHandler().durationScale;
                            // Elapsed time is divided by the duration scale, so a 16 ms gap with
                            // scale 2 gives 8 ms. A scale of zero yields Integer.MAX_VALUE instead
                            // of dividing by zero.
                            long deltaTime = durationScale == 0.0f ? Integer.MAX_VALUE : (long) ((frameTime - lastFrameTime) / durationScale);
                            // An end request snaps the value to the final position, taking any
                            // pending position first, sets velocity to zero and finishes the
                            // animation.
                            if (animation.endRequested) {
                                float pendingPosition = animation.pendingPosition;
                                // Float.MAX_VALUE means no pending position is set.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    animation.spring.finalPosition = pendingPosition;
                                    animation.pendingPosition = Float.MAX_VALUE;
                                }
                                animation.value = (float) animation.spring.finalPosition;
                                animation.velocity = 0.0f;
                                animation.endRequested = false;
                                done = true;
                            } else {
                                float pendingPosition = animation.pendingPosition;
                                // With a pending position, the step is split in half. The first
                                // half runs toward the old final position, then the pending one
                                // becomes final for the second half, so a 16 ms delta becomes two
                                // 8 ms steps.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    SpringParams spring = animation.spring;
                                    MotionState halfway = spring.updateValues(animation.value, animation.velocity, deltaTime / 2);
                                    animation.spring.finalPosition = animation.pendingPosition;
                                    animation.pendingPosition = Float.MAX_VALUE;
                                    MotionState state = spring.updateValues(halfway.value, halfway.velocity, deltaTime / 2);
                                    animation.value = state.value;
                                    animation.velocity = state.velocity;
                                } else {
                                    MotionState state = animation.spring.updateValues(animation.value, animation.velocity, deltaTime);
                                    animation.value = state.value;
                                    animation.velocity = state.velocity;
                                }
                                // The value is clamped into the min-to-max range before the settle
                                // test.
                                animation.value = Math.max(animation.value, animation.minValue);
                                animation.value = Math.min(animation.value, animation.maxValue);
                                float velocity = animation.velocity;
                                SpringParams springParams = animation.spring;
                                // The animation settles only when both speed and distance to the
                                // final position are under their thresholds. It is then placed
                                // exactly on the final position with zero velocity.
                                if (Math.abs(velocity) < springParams.velocityThreshold && Math.abs(animation.value - ((float) springParams.finalPosition)) < springParams.valueThreshold) {
                                    animation.value = (float) animation.spring.finalPosition;
                                    animation.velocity = 0.0f;
                                    done = true;
                                } else {
                                    done = false;
                                }
                            }
                            animation.value = Math.min(animation.value, animation.maxValue);
                            animation.value = Math.max(animation.value, animation.minValue);
                            // Every stepped frame, finished or not, writes the clamped value to
                            // the property.
                            animation.setPropertyValue(animation.value);
                            ArrayList endListeners = animation.endListeners;
                            // A finished animation stops running and loses its delayed start. Its
                            // slot in the handler list is set to null rather than removed, and
                            // listDirty makes the list get compacted after the frame loop.
                            if (done) {
                                animation.running = false;
                                FrameAnimationHandler animationHandler = PhysicsAnimation.getHandler();
                                animationHandler.delayedStartTimes.remove(animation);
                                ArrayList handlerAnimations = animationHandler.animations;
                                int indexOf = handlerAnimations.indexOf(animation);
                                if (indexOf >= 0) {
                                    handlerAnimations.set(indexOf, null);
                                    animationHandler.listDirty = true;
                                }
                                // Resetting lastFrameTime to zero makes a restart begin with
                                // first-frame setup.
                                animation.lastFrameTime = 0L;
                                animation.started = false;
                                // End listeners are called in order and null entries are skipped.
                                // The nulls are then removed from the end backwards so that
                                // removals do not shift entries not yet checked.
                                for (int listenerIndex = 0; listenerIndex < endListeners.size(); listenerIndex++) {
                                    if (endListeners.get(listenerIndex) != null) {
                                        AnimationEndListener listener = (AnimationEndListener) endListeners.get(listenerIndex);
                                        float value = animation.value;
                                        switch (listener.kind) {
                                            case 0: {
                                                ProgressIndicatorView indicator = (ProgressIndicatorView) listener.target;
                                                // Acts only when the progress drawable exists and
                                                // its level is 10000, the highest drawable level.
                                                if (indicator.getProgressDrawable() != null && indicator.getProgressDrawable().getLevel() == 10000) {
                                                    HideTask hideTask = indicator.delayedHide;
                                                    // A visible indicator hides at once if it has been
                                                    // shown for at least minShowTime, and otherwise
                                                    // after the remaining time. For example, 300 ms
                                                    // shown with a 500 ms minimum posts the hide 200 ms
                                                    // later. An indicator that is not visible only drops
                                                    // its pending show.
                                                    if (indicator.getVisibility() == 0) {
                                                        indicator.removeCallbacks(hideTask);
                                                        long elapsed = SystemClock.uptimeMillis() - indicator.showStartTime;
                                                        long minShowTime = indicator.minShowTime;
                                                        if (elapsed >= minShowTime) {
                                                            hideTask.run();
                                                        } else {
                                                            indicator.postDelayed(hideTask, minShowTime - elapsed);
                                                        }
                                                    } else {
                                                        indicator.removeCallbacks(indicator.delayedShow);
                                                    }
                                                    break;
                                                }
                                                break;
                                            }
                                            default: {
                                                SeekController seekController = (SeekController) listener.target;
                                                TransitionEvent endEvent = TransitionEvent.END;
                                                SeekableTransitionSet transition = seekController.transition;
                                                // A final value below 1 means the seek stopped
                                                // short. The transition jumps to its total duration,
                                                // the reset action runs, current animators are
                                                // cleared, and the end event goes to the first
                                                // child's former cloneParent, if any, which is
                                                // detached first. A value of 1 or more notifies the
                                                // transition's own listeners instead.
                                                if (value < 1.0f) {
                                                    long totalDuration = transition.totalDuration;
                                                    TransitionNode first = transition.getTransitionAt(0);
                                                    TransitionNode parent = first.cloneParent;
                                                    first.cloneParent = null;
                                                    transition.setCurrentPlayTime(-1L, seekController.currentPlayTime);
                                                    transition.setCurrentPlayTime(totalDuration, -1L);
                                                    seekController.currentPlayTime = totalDuration;
                                                    EndAction resetAction = seekController.resetAction;
                                                    if (resetAction != null) {
                                                        resetAction.run();
                                                    }
                                                    transition.currentAnimators.clear();
                                                    if (parent != null) {
                                                        parent.notifyListeners(parent, endEvent, true);
                                                        break;
                                                    }
                                                } else {
                                                    transition.notifyListeners(transition, endEvent, false);
                                                    break;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                for (int listenerIndex = endListeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
                                    if (endListeners.get(listenerIndex) == null) {
                                        endListeners.remove(listenerIndex);
                                    }
                                }
                            }
                        }
                    }
                }
                // Compaction runs once per frame, from the end backwards. When no animations
                // remain on SDK 33 and later, the duration-scale listener is unregistered.
                if (handler.listDirty) {
                    for (int index = animations.size() - 1; index >= 0; index--) {
                        if (animations.get(index) == null) {
                            animations.remove(index);
                        }
                    }
                    if (animations.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        handler.scaleListener.unregister();
                    }
                    handler.listDirty = false;
                }
                // A new frame callback is posted only while animations remain, so an empty list
                // ends the frame loop.
                if (animations.size() > 0) {
                    ChoreographerHolder holder = handler.choreographerHolder;
                    ((Choreographer) holder.choreographer).postFrameCallback(new FrameCallbackAdapter(handler.frameRunnable));
                    return;
                }
                return;
            }
            case 7: {
                // Rethrows a captured error on the running thread. Out-of-memory keeps its type,
                // gets a new message and keeps the original as its cause. Anything else is wrapped
                // in a RuntimeException.
                Throwable error = (Throwable) this.target;
                if (error instanceof OutOfMemoryError) {
                    OutOfMemoryError outOfMemoryError = new OutOfMemoryError("Firestore (27.2.0) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.");
                    outOfMemoryError.initCause(error);
                    throw outOfMemoryError;
                }
                throw new RuntimeException("Internal error in Cloud Firestore (27.2.0).", error);
            }
            case 8: {
                DelayedTask delayedTask = (DelayedTask) this.target;
                ((TaskQueue) delayedTask.queue).verifyOnQueue();
                // First checks that this runs on the task queue's thread. The task runs only while
                // scheduledFuture is non-null, and markDone is called before it.
                if (((ScheduledFuture) delayedTask.scheduledFuture) != null) {
                    delayedTask.markDone();
                    ((Runnable) delayedTask.task).run();
                    return;
                }
                return;
            }
            case 9: {
                FrameScheduler frameScheduler = (FrameScheduler) this.target;
                FrameRequest pendingFrame = frameScheduler.pendingFrame;
                // A pending frame is dispatched only if its request is neither cancelled nor
                // completed. scheduledCallback is cleared in every case.
                if (pendingFrame != null) {
                    RequestState requestState = (RequestState) pendingFrame.state;
                    if (!requestState.cancelled && !requestState.completed) {
                        pendingFrame.dispatch();
                    }
                }
                frameScheduler.scheduledCallback = null;
                return;
            }
            case 10:
                ((CarouselLayoutManager) this.target).m0();
                return;
            case 11:
                ((RefreshController) this.target).refresh(true);
                return;
            case 12:
                ((ListActivityBase) this.target).invalidateMenu();
                return;
            case 13: {
                PendingRunnableHolder holder = (PendingRunnableHolder) this.target;
                // Runs the held runnable once and then clears it. If the runnable throws, it stays
                // held.
                Runnable runnable = holder.pendingRunnable;
                if (runnable != null) {
                    runnable.run();
                    holder.pendingRunnable = null;
                    return;
                }
                return;
            }
            case 14:
                SelectionRestorer.restoreSelection((SelectionRestorer) this.target);
                return;
            case 15: {
                View editText = (EditText) this.target;
                // Focus is requested at once, and a kind-14 PostInitTask is posted to the view's
                // queue to run later.
                editText.requestFocus();
                editText.post(new PostInitTask(editText, (byte) 14));
                return;
            }
            case 16: {
                Task2 callback = (Task2) ((CallbackHolder) this.target).callback;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            }
            case 17:
                BatchNotifier.dispatch(4, (ArrayList) this.target);
                return;
            case 18: {
                DropdownController dropdown = (DropdownController) this.target;
                // Both the end icon's checked state and dropdownShowing mirror whether the popup
                // is showing right now.
                boolean isPopupShowing = dropdown.autoCompleteView.isPopupShowing();
                dropdown.setEndIconChecked(isPopupShowing);
                dropdown.dropdownShowing = isPopupShowing;
                return;
            }
            case 19:
                ((ResultConsumer) this.target).accept(new ResultWrapper(EmptyList.INSTANCE));
                return;
            case 20: {
                FontRequestLoader loader = (FontRequestLoader) this.target;
                // Stops early if the callback is already gone. The check holds the lock, but the
                // fetch below runs outside it.
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    FontInfo fontInfo = loader.fetchFont();
                    int resultCode = fontInfo.resultCode;
                    if (resultCode == 2) {
                        // only waits for the lock
                        synchronized (loader.lock) {
                        }
                    }
                    // Any result code other than 0 fails. Code 2 first waits for the lock and then
                    // fails like the others.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    PairHolder metadataRepo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.context;
                        FontInfo[] fontInfos = new FontInfo[]{fontInfo};
                        Trace.beginSection(TraceUtil.sectionName("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        try {
                            typeface = TypefaceCompatHelper.impl.createFromFontInfo(context, fontInfos, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = FileMapper.mapFile(loader.context, fontInfo.uri);
                        // A missing typeface or file mapping fails the load, and the catch below
                        // reports it.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new PairHolder(typeface, MetadataReader.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock, so one cleared during the fetch
                    // gets nothing. cleanUp runs after both success and failure.
                    synchronized (loader.lock) {
                        AbstractTraceSink callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    loader.cleanUp();
                } catch (Throwable error) {
                    synchronized (loader.lock) {
                        AbstractTraceSink callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                    loader.cleanUp();
                }
                return;
            }
            case 21: {
                DateFormatter backfiller = (DateFormatter) this.target;
                PairHolder holder = (PairHolder) backfiller.backfillTarget;
                Object[] logArgs = new Object[1];
                // Backfills indexes in one database transaction and logs the count of documents
                // written. It then reschedules itself with the same kind and target after 60
                // seconds. A throwing transaction skips the reschedule.
                logArgs[0] = (Integer) ((Database) holder.payload).runTransaction("Backfill Indexes", new BackfillTask(holder, (byte) 25));
                Logger.log(1, "IndexBackfiller", "Documents written: %s", logArgs);
                ((TaskQueue) backfiller.queue).scheduleDelayed(TimerKind.INDEX_BACKFILL, 60000L, new SwitchRunnable(backfiller, (byte) 21));
                return;
            }
            case 22: {
                LinedEditText linedEditText = (LinedEditText) this.target;
                linedEditText.refreshLines();
                return;
            }
            case 23: {
                CancellableJob job = (CancellableJob) this.target;
                // A null job is ignored.
                if (job != null) {
                    job.cancel(null);
                    return;
                }
                return;
            }
            case 24: {
                GarbageCollectionScheduler scheduler = (GarbageCollectionScheduler) this.target;
                GarbageCollector collector = (GarbageCollector) scheduler.collector;
                AppLogger logger = (AppLogger) scheduler.logger;
                // Collects garbage in one transaction, sets hasRun, and reschedules itself every
                // 300 seconds. A throwing transaction skips both hasRun and the reschedule.
                CollectionResult result = (CollectionResult) ((Database) collector.database).runTransaction("Collect garbage", new CollectTask(collector, logger, (byte) 16));
                scheduler.hasRun = true;
                ((TaskQueue) scheduler.queue).scheduleDelayed(TimerKind.GARBAGE_COLLECTION, 300000L, new SwitchRunnable(scheduler, (byte) 24));
                return;
            }
            case 25:
                ((MaterialButton) this.target).s();
                return;
            case 26: {
                TimePickerPresenter presenter = ((com.google.android.material.timepicker.d) this.target).R;
                if (presenter instanceof com.google.android.material.timepicker.h) {
                    ((com.google.android.material.timepicker.h) presenter).b();
                    return;
                }
                return;
            }
            case 27: {
                OnlineStateTracker tracker = (OnlineStateTracker) this.target;
                // The fired timer is dropped first. The check requires the tracker to still be in
                // state 1, then a warning is logged and the state set to 3.
                tracker.timer = null;
                Checks.check(tracker.state == 1, "Timer should be canceled if we transitioned to a different state.");
                Locale locale = Locale.ENGLISH;
                tracker.logWarning("Backend didn't respond within 10 seconds\n");
                tracker.setState(3);
                return;
            }
            case 28:
                ((ScheduledCheck) this.target).perform();
                return;
            default:
                ((ScheduledCheckTask) this.target).perform();
                return;
        }
    }
}
