/*
 * Runnable that does one of three jobs for a FetchSession, chosen by taskType: code 0 starts the
 * session, code 1 sets up the manager's listener registry and its single pending task, and any
 * other code builds and sends a fetch request whose result returns to the session. Setup for code
 * 1 double-checks two shared fields under locks, a flag bit guarded by the listener list and the
 * pending task guarded by the registry lock, so repeated or concurrent runs do each step once.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ConfigLoadTask implements Runnable {
    public final byte taskType;
    public final FetchSession owner;

    public ConfigLoadTask(FetchSession owner, byte taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

    @Override
    public final void run() {
        final FetchSession owner = this.owner;
        switch (taskType) {
            case 0:
                owner.start();
                break;
            case 1:
                ListenerRegistry local = owner.manager.registry;
                boolean flag = owner.forced;
                DefaultListener newErrorHandler = DefaultListener.INSTANCE;
                StateListener currentListener = (StateListener) local.listenerProvider.get();
                // Nothing is set up unless a listener is provided or the session is forced.
                if (currentListener != null || flag) {
                    // Bit 64 of flags records that the default listener was added; it is read
                    // again under the list lock so two threads cannot both add it.
                    if ((local.flags & 64) == 0) {
                        CopyOnWriteArrayList list = local.listeners;
                        synchronized (list) {
                            int current = local.flags;
                            if ((current & 64) == 0) {
                                list.add(newErrorHandler);
                                local.flags = current | 64;
                            }

                        }
                    }

                    // The pending task is created at most once; the second check under the lock
                    // covers a race between the unlocked read and taking the lock.
                    if (local.pendingTask == null) {
                        Object serializer = local.lock;
                        synchronized (serializer) {
                            if (local.pendingTask == null) {
                                // A forced run with no listener falls back to the no-op listener,
                                // so the handlers built below always receive a non-null one.
                                if (currentListener == null) {
                                    currentListener = NoOpStateListener.INSTANCE;
                                }

                                Context ctxt = local.context;
                                if (ContextTasks.isRemoteAvailable(ctxt)) {
                                    local.pendingTask = ((RemoteClient)local.clientProvider.get()).submit(new DeferredCall(local, currentListener, (byte)20, false));
                                } else {
                                    Executor executor = (Executor)local.executorProvider.get();
                                    // Without the remote path, an empty callable runs through
                                    // ContextTasks on the provided executor and its result is
                                    // passed to a ResultHandler bound to this listener.
                                    local.pendingTask = FutureChains.transform(ContextTasks.callAsync(ctxt, Executors.callable(EmptyTask.INSTANCE, null), executor), new ResultHandler(local, currentListener, (byte)1), (Executor)local.executorProvider.get());
                                }

                                // The completion callback is attached to whichever task was just
                                // stored.
                                local.pendingTask.addListener(new CompletionRunnable(local.pendingTask, (byte)29), (Executor)local.executorProvider.get());
                            }
                        }
                    }
                }
                break;
            default:
                ValueHolder pair = owner.snapshot();
                String token = (String)pair.value;
                FetchManager localManager = owner.manager;
                InstanceProvider apiOp = localManager.clientProvider;
                FetchSettings settings = localManager.settingsProvider.current();
                boolean includeProjectId = settings.includeProjectId;
                ObservableTask task;
                // When enabled, a request may go out with only a project id: an empty token with
                // includeProjectId true still proceeds, while an empty token without it stops
                // here.
                if (settings.enabled) {
                    if (EditTextMenus.isNullOrEmpty(token) && !includeProjectId) {
                        return;
                    }

                    MessageBuilder newBuilder = FetchRequest.newBuilder();
                    VersionInfo payload = (VersionInfo)pair.payload;
                    // The header carries the major and minor version bytes taken from the
                    // snapshot's payload.
                    MessageBuilder headerBuilder = RequestHeader.newBuilder();
                    byte realVersion = payload.major;
                    headerBuilder.copyOnWrite();
                    ((RequestHeader)headerBuilder.instance).setMajorVersion(realVersion);
                    byte minorVersion = payload.minor;
                    headerBuilder.copyOnWrite();
                    ((RequestHeader)headerBuilder.instance).setMinorVersion(minorVersion);
                    RequestHeader updatedHeader = (RequestHeader)headerBuilder.build();
                    newBuilder.copyOnWrite();
                    ((FetchRequest)newBuilder.instance).setHeader(updatedHeader);
                    // Token and project id are each added only when present or requested, so with
                    // token "" and includeProjectId true the request holds only the header and
                    // project id.
                    if (!EditTextMenus.isNullOrEmpty(token)) {
                        newBuilder.copyOnWrite();
                        ((FetchRequest)newBuilder.instance).setToken(token);
                    }

                    if (includeProjectId) {
                        String projectId = owner.projectId;
                        newBuilder.copyOnWrite();
                        ((FetchRequest)newBuilder.instance).setProjectId(projectId);
                    }

                    RemoteClient remoteClient = (RemoteClient)apiOp.get();
                    FetchRequest requestPayload = (FetchRequest)newBuilder.build();
                    ApiClient apiContext = remoteClient.api;
                    // The call requires ApiFeatures.REQUIRED, auto-resolves and is not retryable;
                    // its task is continued through DirectExecutor by a TaskContinuation holding
                    // the request.
                    CallBuilder request = CallBuilders.create();
                    request.call = new RequestCall(requestPayload);
                    request.features = new ApiFeature[]{ApiFeatures.REQUIRED};
                    request.autoResolve = true;
                    request.retryable = false;
                    task = RemoteClient.wrap(apiContext.execute(0, request.build()).continueWithTask(DirectExecutor.INSTANCE, new TaskContinuation(apiContext, requestPayload, (byte)17)));
                } else {

                    // With the feature disabled, only a non-empty token can be sent, through the
                    // plain fetch call.
                    if (EditTextMenus.isNullOrEmpty(token)) {
                        return;
                    }

                    RemoteClient client = (RemoteClient)apiOp.get();
                    task = RemoteClient.wrap(client.api.fetch(token));
                }

                // Both paths end here: the task is bound, with RemoteCallException as its type, to
                // a ResultHandler for the session and the same snapshot, and that listener runs on
                // the manager's executor wrapped by ExecutorWrappers.propagating.
                ResultHandler callback = new ResultHandler(owner, pair, (byte)0);
                TaskExecutor options = localManager.executor();
                TypeBinding binding = new TypeBinding(task, RemoteCallException.class, callback);
                task.addListener(binding, ExecutorWrappers.propagating(options, binding));
        }

    }
}
