/*
 * One suspend-lambda class bundles nine coroutine bodies, picked by caseId, and most of them act
 * for a backup and restore preference fragment. create makes a fresh copy for the same case,
 * carrying the captured value plus either the fragment or, in other cases, the first argument
 * given to invoke. invoke calls create and then invokeSuspend on that copy. invokeSuspend rethrows
 * a failed incoming result and then runs the chosen body: showing dialogs, comparing snapshot
 * versions, running a blocking task tied to job cancellation, binding a lifecycle scope to its
 * lifecycle, starting a block and waiting for its result, or testing keys against a preferences
 * snapshot.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import de.lorleren.android.noteeverything.preferences.BackupRestoreFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CancellationException;

import sun.misc.Unsafe;

public final class BackupRestoreLambda extends SuspendLambda
                                       implements Function2 {
    /**
     * Selects the body that create, invoke and invokeSuspend run; 0 to 7 have their own cases, and
     * any other value takes the default, which create rebuilds with 8.
     */
    public final byte caseId;
    /**
     * For cases 0, 1, 2 and 6 this holds the fragment; for the other cases create sets it to the
     * first argument of invoke, such as the scope or the current snapshot.
     */
    public Object receiver;
    public final Object value;

    /**
     * Used for cases 0 and 1, where the fragment is the receiver and object is the captured value.
     */
    public BackupRestoreLambda(BackupRestoreFragment backupRestoreFragment, Object object, Continuation2 continuation2, byte caseId) {
        super(2, continuation2);
        this.caseId = caseId;
        this.receiver = backupRestoreFragment;
        this.value = object;
    }

    /**
     * Used by cases that get their receiver later in create; until then receiver stays null.
     */
    public BackupRestoreLambda(Object value, Continuation2 completion, byte caseId) {
        super(2, completion);
        this.caseId = caseId;
        this.value = value;
    }

	/**
	 * Used for cases 2 and 6; the captured value comes first and the fragment second, the reverse
	 * of the first constructor.
	 */
	public BackupRestoreLambda(Object listener, BackupRestoreFragment fragment, Continuation2 completion, byte caseId) {
		super(2, completion);
		this.caseId = caseId;
		this.value = listener;
        this.receiver = fragment;
	}
	
	public final Continuation2 create(final Object object, final Continuation2 continuation) {
		switch (caseId) {
 	    case 0: {
 	    	return new BackupRestoreLambda((BackupRestoreFragment) this.receiver, (ValueHolder) this.value, continuation, (byte) 0);
 	    }
 	    case 1: {
 	    	return new BackupRestoreLambda((BackupRestoreFragment) this.receiver, (DialogItems) this.value, continuation, (byte) 1);
 	    }
 	    case 2: {
 	    	return new BackupRestoreLambda((Preference) this.value, (BackupRestoreFragment) this.receiver, continuation, (byte) 2);
 	    }
	    case 3: {
	    	final BackupRestoreLambda locationListener;
            (locationListener = new BackupRestoreLambda((StateSnapshot) this.value, continuation, (byte) 3)).receiver = object;
            return locationListener;
	    }
	    case 4: {
	    	final BackupRestoreLambda suspendLambda;
	        (suspendLambda = new BackupRestoreLambda((Task2) this.value, continuation, (byte) 4)).receiver = object;
	        return suspendLambda;
	    }
	    case 5: {
	    	final BackupRestoreLambda suspendLambda2;
	        (suspendLambda2 = new BackupRestoreLambda((LifecycleScopeImpl) this.value, continuation, (byte) 5)).receiver = object;
	        return suspendLambda2;
	    }
	    case 6: {
	    	return new BackupRestoreLambda((ActionHandler) this.value, (BackupRestoreFragment) this.receiver, continuation, (byte) 6);
	    }
        case 7: {
            final BackupRestoreLambda suspendLambda3;
            (suspendLambda3 = new BackupRestoreLambda((Function2) this.value, continuation, (byte) 7)).receiver = object;
            return suspendLambda3;
	    }
        // Any caseId above 7 ends up here, and the copy is built with 8.
        default: {
            
            var backupRestoreFragment$countContents$2 = new BackupRestoreLambda((Set) this.value, continuation, (byte) 8);
            backupRestoreFragment$countContents$2.receiver = object;
            
            return backupRestoreFragment$countContents$2;
 	    }
 	    }
    }

    public final Object invoke(final Object object, final Object o) {
        switch (caseId) {
 	    case 0: {
 	    	((BackupRestoreLambda) this.create((CoroutineScope) object, (Continuation2) o)).invokeSuspend(UnitValue.INSTANCE);
 	    	return UnitValue.INSTANCE;
 	    }
 	    case 1: {
 	    	return ((BackupRestoreLambda) this.create((CoroutineScope) object, (Continuation2) o)).invokeSuspend(UnitValue.INSTANCE);
 	    }
 	    case 2: {
 	    	return ((BackupRestoreLambda) this.create((CoroutineScope) object, (Continuation2) o)).invokeSuspend(UnitValue.INSTANCE);
 	    }
	    case 3: {
	    	return ((BackupRestoreLambda) this.create((StateSnapshot) object, (Continuation2) o)).invokeSuspend(UnitValue.INSTANCE);
	    }
	    case 4: {
	    	return ((BackupRestoreLambda) this
	                .create((CoroutineScope) object, (Continuation2) o)).invokeSuspend(UnitValue.INSTANCE);
	    }
	    case 5: {
	    	((BackupRestoreLambda) this.create((CoroutineScope) object, (Continuation2) o)).invokeSuspend(UnitValue.INSTANCE);
	    	return UnitValue.INSTANCE;
	    }
	    case 6: {
	    	((BackupRestoreLambda) this.create((CoroutineScope) object, (Continuation2) o)).invokeSuspend(UnitValue.INSTANCE);
	    	return UnitValue.INSTANCE;
	    }
        case 7: {
            return ((BackupRestoreLambda) this.create((CoroutineScope) object, (Continuation2) o)).invokeSuspend(UnitValue.INSTANCE);
        }
        default: {
            return ((BackupRestoreLambda) this.create((PreferenceSnapshot) object, (Continuation2) o)).invokeSuspend(UnitValue.INSTANCE);
 	    }
 	    }
    }

    public final Object invokeSuspend(final Object object) {
      try {
        switch (this.caseId) {
	    case 0: {
	        // Every case begins by rethrowing a failed resumed result before it does any work.
	        ResultChecks.throwOnFailure(object);
	        ((BackupRestoreFragment) this.receiver).showConfirmDialog(true, (NotificationHelper) ((ValueHolder) this.value).value);
	        return UnitValue.INSTANCE;
	    }
	    case 1: {
	    	ResultChecks.throwOnFailure(object);
	    	final Fragment fragment = (BackupRestoreFragment) this.receiver;
	    	final DialogBuilder dialogBuilder = new DialogBuilder(fragment.requireContext(), 0);
	    	dialogBuilder.setTitle(2131755957);
	    	dialogBuilder.setItems((DialogItems) this.value, new DialogClickHandler(fragment, (byte) 0));
	    	dialogBuilder.setNegativeButton(2131755176, null);
	    	// Whatever show returns becomes the result of this body.
	    	return dialogBuilder.show();
	    }
	    case 2: {
	    	ResultChecks.throwOnFailure(object);
	    	((Preference) this.value).v(null);
	    	final DialogBuilder dialogBuilder2 = new DialogBuilder(((BackupRestoreFragment) this.receiver).requireContext(), 0);
	    	dialogBuilder2.setTitle(2131755295);
	    	dialogBuilder2.setMessage(2131755726);
	    	dialogBuilder2.setPositiveButton(2131755698, null);
	    	return dialogBuilder2.show();
	    }
	    case 3: {
	    	ResultChecks.throwOnFailure(object);
	    	final StateSnapshot current = (StateSnapshot) this.receiver;
	    	// True only if the current snapshot is complete and its version is not above the
	    	// captured one; for example, 5 against 5 gives true, and 6 against 5 gives false.
	    	return current instanceof CompleteSnapshot && !(current.version > ((StateSnapshot) this.value).version);
	    }
	    case 4: {
	    	ResultChecks.throwOnFailure(object);
	    	final ScopeContext context = ((CoroutineScope) this.receiver).getContext();
	    	final Task2 task1 = (Task2) this.value;
	    	try {
	    		// Lets the compiler accept the InterruptedException handler below.
	    		if (false) {
	    			throw (InterruptedException) null;
	    		}
	    		final InterruptibleBlock eventLoop = new InterruptibleBlock();
	    		// Registers the block as a completion handler on the scope's job and keeps the
	    		// returned handle on the block.
	    		eventLoop.completionHandle = Jobs.invokeOnCompletion(Jobs.getJob(context), true, eventLoop);
	    		while (true) {
	    			final Unsafe unsafe = UnsafeAccess.UNSAFE;
	    			final long offset = InterruptibleBlock.STATE_OFFSET;
	    			// The state is read as a volatile through Unsafe; 0 is swapped for 0 and
	    			// retried if the swap fails, 2 and 3 go on to run the task, and any other
	    			// value is reported as invalid.
	    			final int intVolatile = unsafe.getIntVolatile(eventLoop, offset);
	    			if (intVolatile != 0) {
	    				if (intVolatile != 2 && intVolatile != 3) {
	    					InterruptibleBlock.invalidState(intVolatile);
	    					throw null;
	    				}
	    			} else if (!unsafe.compareAndSwapInt(eventLoop, offset, intVolatile, 0)) {
	    				continue;
	    			}
	    			try {
	    				return task1.invoke();
	    			} finally {
	    				// Runs whether the task returns or throws, so no exit path skips it.
	    				eventLoop.clearInterrupt();
	    			}
	    		}
	    	} catch (InterruptedException ex) {
	    		// An interrupt while the task runs surfaces as a CancellationException that has
	    		// the interrupt as its cause.
	    		final CancellationException cancellation = new CancellationException("Blocking call was interrupted due to parent cancellation");
	    		cancellation.initCause(ex);
	    		throw cancellation;
	    	}
	    }
	    case 5: {
	    	ResultChecks.throwOnFailure(object);
	    	final CoroutineScope scope = (CoroutineScope) this.receiver;
	    	final LifecycleScopeImpl lifecycleScope = (LifecycleScopeImpl) this.value;
	    	final LifecycleBase lifecycle = lifecycleScope.lifecycle;
	    	// A lifecycle at or past INITIALIZED gains the scope as an observer; a lifecycle
	    	// ordered before it gets the scope's job cancelled at once.
	    	if (((LifecycleRegistryImpl) lifecycle).state.compareTo(LifecycleState.INITIALIZED) >= 0) {
	    		lifecycle.addObserver(lifecycleScope);
	    	}
	    	else {
	    		Jobs.cancel(scope.getContext(), null);
	    	}
	    	return UnitValue.INSTANCE;
	    }
	    case 6: {
	    	ResultChecks.throwOnFailure(object);
	    	final ActionHandler actionHandler = (ActionHandler) this.value;
	    	final Context requireContext = ((BackupRestoreFragment) this.receiver).requireContext();
	    	// getClass here only forces a null check on the context before it is handed on.
	    	requireContext.getClass();
	    	actionHandler.invoke(requireContext);
	    	return UnitValue.INSTANCE;
	    }
        case 7: {
        	ResultChecks.throwOnFailure(object);
        	// Takes the dispatcher from the scope's context; the getClass call fails fast if there
        	// is none.
        	final ContextElement value = ((CoroutineScope) this.receiver).getContext().get(ContextKeys.DISPATCHER);
    	    value.getClass();
    	    final CoroutineDispatcher value2 = (CoroutineDispatcher) value;
    	    Object o = value2;
    	    final CompletableResult cancellable = CompletableResults.create();
    	    final SuspendBlock block2 = new SuspendBlock(cancellable, (Function2) this.value, null, (byte) 14);
    	    // Starts the captured function, wrapped in a block bound to the result holder, on the
    	    // root scope with that dispatcher.
    	    CoroutineStarter.start(RootScope.INSTANCE, value2, StartMode.UNDISPATCHED, block2);
    	    // While the holder is unfinished, runBlocking waits on it and its return is given
    	    // back, and an interrupt retries the wait; a holder that is already complete has its
    	    // value read directly.
    	    while (!cancellable.isCompleted()) {
    	    	try {
    	    		// Lets the compiler accept the InterruptedException handler below.
    	    		if (false) {
    	    			throw (InterruptedException) null;
    	    		}
    	    		o = BlockingRunner.runBlocking(value2, new AwaitBlock(cancellable, null, (byte) 11));
    	    	} catch (InterruptedException ex) {
    	    		continue;
    	    	}
    	    	return o;
    	    }
    	    o = cancellable.getCompletedValue();
    	    return o;
    	}
        default: {
            ResultChecks.throwOnFailure(object);
            // Gathers the name of every key in the snapshot, sizing the list from the key set or
            // 10 if its size is not known.
            final Iterable keySet = ((PreferenceSnapshot) this.receiver).asMap().keySet();
            final Collection list = new ArrayList(CollectionUtils.collectionSizeOrDefault(keySet, 10));
            for (final Object next : keySet) {
                list.add(((PreferenceKey) next).name);
            }
            final Set value3 = (Set) this.value;
            // The ALL set always gives true; otherwise any wanted name missing from the snapshot
            // gives true, so wanting {a, b} with keys {a} returns true.
            if (value3 == KeySets.ALL) {
            	return true;
            }
            for (final Object o3 : (Iterable) value3) {
                if (!list.contains((String) o3)) {
                    return true;
                }
            }
            return false;
        }
	    }
      } catch (Throwable t) {
        // Any throwable, checked ones included, leaves unchanged through rethrow.
        throw rethrow(t);
      }
    }
    
    // Rethrows any throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
    	throw (T) th;
    }
}
