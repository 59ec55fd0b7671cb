/*
 * One class implements many callback interfaces, and each instance wraps an arbitrary target
 * object. Each method casts target to the type it needs. Several methods switch on tag to pick
 * between target types, so an instance must be built with a tag and a target that fit the
 * interface it is called through; a mismatched pair fails with ClassCastException at the first
 * cast. The paths cover rollout subscription, preference clicks, inset padding, database
 * maintenance, task completion, window insets, database creation and an integrity token request.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityTokenRequest;

import de.lorleren.android.noteeverything.NEActivity;
import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.preferences.MainFragment;
import de.lorleren.android.noteeverything.preferences.TitlebarFragment;
import de.lorleren.android.noteeverything.ui.printing.PrintingActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;

import okhttp3.EventListener;

public final class TaggedHandler2 implements AsyncCallback, Transformer, TextAppendListener, SuccessContinuation, MethodChannel.MethodCallHandler, ViewFilter, ValueHolder, ClickInterceptor, ValueSupplier, EventListener.Factory, Continuation, ViewUtils.ViewVisitor, OnCompleteListener, HandlerConsumer {
    /**
     * Chooses the branch in the switch-based methods; any value not listed in a switch falls to
     * its default branch.
     */
    public final byte tag;
    /**
     * The object each method works on; the type it must have depends on the method and on tag.
     */
    public final Object target;

    public TaggedHandler2(Object obj, byte b) {
        this.tag = b;
        this.target = obj;
    }

    @Override
    public final void registerRolloutsSubscriber(ComponentProvider$Provider componentProvider$Provider) {
        // Adds the subscriber to the handler's set before fetching, then attaches the callback on
        // the handler's executor so the fetched result reaches the subscriber; the debug line is
        // written only when level 3 (DEBUG) is loggable for that tag.
        Subscriber subscriber = (Subscriber) this.target;
        EventRecordBuilder handler = ((AppComponent) (ComponentApi) componentProvider$Provider.get()).getCore().rolloutsHandler;
        ((Set) handler.fifth).add(subscriber);
        Task task = ((ConfigFetcher) handler.second).fetch();
        task.addOnSuccessListener((Executor) handler.fourth, new RolloutsCallback(handler, task, subscriber, (byte) 15));
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null);
        }
    }

    @Override
    public final Object apply(Object obj) {
        // A predicate: true when the filter finds at least one match for the converted assignment;
        // an empty match result gives false.
        RolloutFilter rolloutFilter = (RolloutFilter) this.target;
        RolloutAssignment rolloutAssignment = (RolloutAssignment) obj;
        return Boolean.valueOf(!rolloutFilter.match(RolloutMapper.convert(rolloutAssignment)).isEmpty());
    }

    @Override
    public final void updateButtonState() {
        ButtonHolder buttonHolder = (ButtonHolder) this.target;
        ResultIntents.refreshIcon(buttonHolder.iconButton, buttonHolder.iconListener, buttonHolder.iconButton.getContentDescription());
    }

    /**
     * Removes only the first element equal to the listener and keeps the order of the rest; later
     * duplicates stay. Example: items [A, L, B, L] become [A, B, L].
     */
    public final void removeFirstEntry() {
        ChangeListener listener = (ChangeListener) this.target;
        // The new list is built and assigned while holding the shared lock, so two removals cannot
        // interleave.
        synchronized (SharedItems.lock) {
            Iterable iterable = SharedItems.items;
            ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(iterable, 10));
            boolean z = false;
            for (Object obj : iterable) {
                boolean z2 = false;
                if (!z && ObjectChecks.areEqual(obj, listener)) {
                    z = true;
                } else {
                    z2 = true;
                }
                if (z2) {
                    arrayList.add(obj);
                }
            }
            SharedItems.items = arrayList;
        }
    }

    @Override
    public final void handlePreferenceClick(Preference preference) {
        switch (this.tag) {
            case 1:
                ProUpgradeUtils.open(((MainFragment) this.target).requireContext());
                return;
            default:
                TitlebarFragment titlebarFragment = (TitlebarFragment) this.target;
                DialogBuilder dialogBuilder = new DialogBuilder(titlebarFragment.requireContext(), 0);
                dialogBuilder.setMessage(2131755955);
                dialogBuilder.setPositiveButton(2131756094, new ConfirmListener(titlebarFragment, (byte) 2));
                dialogBuilder.setNegativeButton(2131755176, null);
                dialogBuilder.show();
                return;
        }
    }

    @Override
    public final void updatePadding(View view, ItemEvent aVar) {
        switch (this.tag) {
            case 3:
                NotesList notesList = (NotesList) this.target;
                if (!ChecklistUtils.isWideLayout(notesList)) {
                    ChecklistUtils.applyPadding(view, aVar.top, null);
                }
                if (ChecklistUtils.isWideLayout(notesList)) {
                    ChecklistUtils.applyPadding(notesList.findViewById(2131296532), null, aVar.bottom);
                    return;
                }
                return;
            default:
                if (ChecklistUtils.isWideLayout((NEActivity) this.target)) {
                    ChecklistUtils.applyPadding(view, aVar.top, null);
                } else {
                    ChecklistUtils.applyPadding(view, null, aVar.bottom);
                }
                return;
        }
    }

    @Override
    public final Object runDatabaseTask() {
        switch (this.tag) {
            case 15:
                {
                    EventStore eventStore = (EventStore) ((FlowHolder) this.target).eventStore;
                    SQLiteDatabase database = eventStore.getDatabase();
                    database.beginTransaction();
                    try {
                        database.compileStatement("DELETE FROM log_event_dropped").execute();
                        // The time comes from the store's clock and is joined into the SQL as a
                        // plain number.
                        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.getTime()).execute();
                        database.setTransactionSuccessful();
                    } finally {
                        // In finally, so an exception that skips setTransactionSuccessful ends the
                        // transaction without committing it.
                        database.endTransaction();
                    }
                    return null;
                }
            default:
                {
                    EventRecordBuilder eventRecordBuilder = (EventRecordBuilder) this.target;
                    SQLiteDatabase database = ((EventStore) eventRecordBuilder.third).getDatabase();
                    database.beginTransaction();
                    ArrayList arrayList;
                    try {
                        // Picks each transport context that still has at least one event; DISTINCT
                        // keeps one row per context however many events it has.
                        Cursor rawQuery = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                        try {
                            arrayList = new ArrayList();
                            while (rawQuery.moveToNext()) {
                                TransportScheduler builder = EventContext.builder();
                                builder.setBackendName(rawQuery.getString(1));
                                builder.priority = PriorityMapper.fromValue(rawQuery.getInt(2));
                                String string = rawQuery.getString(3);
                                // Extras are stored as Base64 text; a null column stays null
                                // instead of being decoded.
                                builder.extras = string == null ? null : Base64.decode(string, 0);
                                arrayList.add(builder.build());
                            }
                        } finally {
                            // Closed even if building a row throws, before the transaction is
                            // ended.
                            rawQuery.close();
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    // Scheduling runs only after the transaction has ended, so no scheduler call
                    // happens while it is open; every context is passed with 1 and false.
                    int size = arrayList.size();
                    for (int i = 0; i < size; i++) {
                        EventContext eventContext = (EventContext) arrayList.get(i);
                        ((TransportScheduler) eventRecordBuilder.fourth).schedule(eventContext, 1, false);
                    }
                    return null;
                }
        }
    }

    public final Iterator createIterator(Elements elements, String str) {
        return new TypeIterator(elements, str, (IteratorSource) this.target);
    }

    @Override
    public final InsetsCompat onApplyWindowInsets(View view, InsetsCompat windowInsetsCompat) {
        // Combines two inset type masks, once as visible and once ignoring visibility.
        InsetsHolder insetsHolder = (InsetsHolder) this.target;
        ArrayList listeners = insetsHolder.listeners;
        InsetsImpl impl = windowInsetsCompat.impl;
        ItemEvent insets = ItemEvent.combine(impl.getInsets(519), impl.getInsets(64));
        ItemEvent insetsIgnoringVisibility = ItemEvent.combine(impl.getInsetsIgnoringVisibility(519), impl.getInsetsIgnoringVisibility(64));

        // The stored values change only when either combined value differs from the last one; the
        // incoming insets are always returned unchanged.
        if (!insets.equals(insetsHolder.insets) || !insetsIgnoringVisibility.equals(insetsHolder.insetsIgnoringVisibility)) {
            insetsHolder.insets = insets;
            insetsHolder.insetsIgnoringVisibility = insetsIgnoringVisibility;

            for (int i = listeners.size() - 1; i >= 0; i--) {
                ArrayList entries = ((InsetsListener) listeners.get(i)).entries;
                int last = entries.size() - 1;
                if (last >= 0) {
                    throw ExceptionFactory.listError(last, entries);
                }
            }
        }
        return windowInsetsCompat;
    }

    @Override
    public final DatabaseHandle createDatabase(DatabaseConfig config) {
        Context context = (Context) this.target;
        String str = config.name;
        // A no-backup database is created only for a name that is neither null nor zero-length;
        // other names go to LogUtils.fail.
        if (str != null && str.length() != 0) {
            return new NoBackupDatabase(context, str, config.callback, true, true);
        }
        LogUtils.fail("Must set a non-null database name to a configuration that uses the no backup directory.");
        return null;
    }

    @Override
    public final void onComplete(Task task) {
        // Tag 19 completes the intent handler. Tag 20 sets a null result with trySetResult, which
        // does not throw if the task is already complete. Any other tag cancels the future without
        // interrupting a running task.
        switch (this.tag) {
            case 19:
                IntentHandler.complete((Intent) this.target);
                return;
            case 20:
                ((TaskCompleter) this.target).taskSource.trySetResult(null);
                return;
            default:
                ((ScheduledFuture) this.target).cancel(false);
                return;
        }
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // The printing screen's channel (kind 5).
        new PrintingChannelHandler((PrintingActivity) this.target).onMethodCall(methodCall, result);
    }

    @Override
    public final boolean run(View view) {
        return ViewUtils.a((Class[]) this.target, view);
    }

    @Override
    public final Task then(Object obj) {
        IntegrityProvider integrityProvider = (IntegrityProvider) this.target;
        NonceHolder nonceHolder = (NonceHolder) obj;
        return integrityProvider.integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder()
                .setCloudProjectNumber(Long.parseLong(integrityProvider.cloudProjectNumber))
                .setNonce(nonceHolder.nonce).build());
    }

    @Override
    public final Object then(Task task) {
        ((CountDownLatch) this.target).countDown();
        return null;
    }
}
