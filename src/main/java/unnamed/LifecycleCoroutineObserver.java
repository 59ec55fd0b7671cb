/*
 * Reacts to lifecycle events. On one configured event it launches a task that collects a flow into
 * a sink, and on another it cancels that task. The running job is kept in a shared JobRef so the
 * two events can hand it over. ON_DESTROY resumes the waiting continuation with the unit value.
 */
package unnamed;

public final class LifecycleCoroutineObserver implements LifecycleListener {
    public final LifecycleEvent createEvent;
    public final JobRef jobHolder;
    public final TaskScope scope;
    public final LifecycleEvent stopEvent;
    public final ResumeTarget continuation;

    public LifecycleCoroutineObserver(LifecycleEvent createEvent, JobRef jobHolder, TaskScope scope, LifecycleEvent stopEvent, ResumeTarget continuation, StateFlowSource flow, ValueSink flowState) {
        this.createEvent = createEvent;
        this.jobHolder = jobHolder;
        this.scope = scope;
        this.stopEvent = stopEvent;
        this.continuation = continuation;
        this.flow = flow;
        this.flowState = flowState;
    }

    public final StateFlowSource flow;
    public final ValueSink flowState;

    @Override
    public final void onStateChanged(LifecycleSource source, LifecycleEvent event) {
        LifecycleEvent createEvent = this.createEvent;
        JobRef jobRef = this.jobHolder;
        if (event == createEvent) {
            // Launches collection of flow into flowState within scope and stores the job so the
            // stop event can cancel it.
            jobRef.value = StringUtils.launch(this.scope, null, null, new CollectTask(this.flow, this.flowState, null), 3);
            // Returning here keeps the start event from also reaching the stop and destroy checks.
            return;
        }
        if (event == this.stopEvent) {
            JobHandle job = (JobHandle) jobRef.value;
            if (job != null) {
                job.cancel(null);
            }
            // Clearing the reference after cancelling means a repeated stop event finds nothing to
            // cancel.
            jobRef.value = null;
        }
        // This is not an else branch. If stopEvent is ON_DESTROY, the job is cancelled and the
        // continuation is resumed in the same call.
        if (event == LifecycleEvent.ON_DESTROY) {
            this.continuation.resumeWith(UnitValue.INSTANCE);
        }
    }
}
