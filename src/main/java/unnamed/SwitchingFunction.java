/*
 * Bundles many unrelated two-argument callbacks into one Function2 class: the byte kind, fixed at
 * construction, picks one branch of invoke, and captured holds the object that branch works on.
 * The branches cover several areas: UI content that asks a Composer whether to emit or skip its
 * group, change-set handling under a holder's lock, a coroutine flow context check, note
 * context-menu actions, searching text for characters or strings, and layout alignment arithmetic.
 * The branches share no state beyond the captured object. Each call casts captured and both
 * arguments to the types its kind expects, so pairing a kind with the wrong captured object fails
 * with ClassCastException on the first invoke.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import de.lorleren.android.noteeverything.EditTitle;
import de.lorleren.android.noteeverything.ExportNote;
import de.lorleren.android.noteeverything.FoldersList;
import de.lorleren.android.noteeverything.NoteEverythingApp;
import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.ProHintDialog;
import de.lorleren.android.noteeverything.ReminderCreator;
import de.lorleren.android.noteeverything.model.ChangelogEntry;
import de.lorleren.android.noteeverything.model.FeatureType;
import de.lorleren.android.noteeverything.model.UserType;
import de.lorleren.android.noteeverything.ui.changelog.ChangelogActivity;
import de.lorleren.android.noteeverything.ui.printing.PrintingActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Immutable after construction: both fields are final, so one instance always runs the same branch
 * with the same captured object.
 */
public final class SwitchingFunction implements Function2 {

   public final byte kind;
   public final Object captured;

   /**
    * The int argument is not stored; it only gives this overload a distinct signature from the
    * (Object, byte) constructor.
    */
   public SwitchingFunction(byte kind, int dup, Object captured) {
      this.kind = kind;
      this.captured = captured;
   }

   /**
    * Same fields as the other constructor with the arguments in the opposite order, so both build
    * identical instances.
    */
   public SwitchingFunction(Object captured, byte kind) {
      this.kind = kind;
      this.captured = captured;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      switch (this.kind) {
         case 0:
            {
                // Stores into the captured state the midpoint of the overlap between the two
                // bounds, as a fraction of the second bounds' size along each axis.
                MutableState obj = (MutableState) this.captured;
                Bounds outer = (Bounds) first;
                Bounds bounds = (Bounds) second;
                float xPart;
                // A second box that starts at or beyond the outer right edge yields 0, and one
                // that ends at or before the outer left edge yields 1; only a partial overlap
                // reaches the midpoint formula.
                if (bounds.left < outer.right) {
                    if (bounds.right <= outer.left) {
                        xPart = 1.0F;
                    } else {
                        // The zero-width check avoids dividing by zero; such a box maps to 0.
                        if (bounds.getWidth() != 0) {
                            int maxLeft = Math.max(outer.left, bounds.left);
                            // The midpoint is taken with integer division before the float cast.
                            // Example: outer 0..100, box 50..150 gives max left 50, min right 100,
                            // (100 + 50) / 2 = 75, 75 - 50 = 25, and 25 / 100 = 0.25.
                            xPart = (float) ((Math.min(outer.right, bounds.right) + maxLeft) / 2 - bounds.left) / bounds.getWidth();
                        } else {
                            xPart = 0.0F;
                        }
                    }
                } else {
                    xPart = 0.0F;
                }

                // The vertical fraction follows the same rules with top and bottom in place of
                // left and right.
                float yPart;
                if (bounds.top < outer.bottom) {
                    if (bounds.bottom <= outer.top) {
                        yPart = 1.0F;
                    } else {
                        if (bounds.getHeight() != 0) {
                            int maxTop = Math.max(outer.top, bounds.top);
                            // Example: outer top 0 bottom 40, box 20..60 gives (40 + 20) / 2 = 30,
                            // 30 - 20 = 10, 10 / 40 = 0.25.
                            yPart = (float) ((Math.min(outer.bottom, bounds.bottom) + maxTop) / 2 - bounds.top) / bounds.getHeight();
                        } else {
                            yPart = 0.0F;
                        }
                    }
                } else {
                    yPart = 0.0F;
                }

                // both fractions packed into one long: x in the high half, y in the low half
                long packed = (long) Float.floatToRawIntBits(xPart) << 32 | Float.floatToRawIntBits(yPart) & 0xffffffffL;
                // Readers must unpack the high 32 bits as the horizontal fraction and the low 32
                // bits as the vertical one.
                obj.setValue(new PackedVector(packed));
                return Unit.INSTANCE;
            }
            case 1:
                {
                    // The low bit of changed and whether its low two bits equal 2 are passed to
                    // composer.shouldExecute, which decides between emitting the content and
                    // skipping the group.
                    Context context = (Context) this.captured;
                    Composer composer = (Composer) first;
                    int changed = (Integer) second;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        boolean contextChanged = composer.changed(context);
                        Object remembered = composer.rememberedValue();
                        // The callback is rebuilt only when the composer reports a changed context
                        // or nothing is remembered yet; otherwise the stored instance is reused,
                        // so the callback keeps its identity across calls with the same context.
                        if (contextChanged || remembered == EmptyMarker.EMPTY) {
                           remembered = new ContextCallback(context, (byte) 0);
                           composer.updateRememberedValue(remembered);
                        }

                        Task2 callback = (Task2) remembered;
                        // The remembered value is cast to Task2, so whatever was stored under this
                        // slot must be a ContextCallback or another Task2.
                        Effects.render(1572864, BillingUtils.cacheKeyB, callback, composer, null, null, null, false);
                    } else {
                        // Skipping leaves this group's earlier output in place instead of emitting
                        // anything new.
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    // Same remember-or-rebuild pattern as kind 1, keyed on the activity, with a
                    // ChangelogCallback handed to the changelog content.
                    ChangelogActivity activity = (ChangelogActivity) this.captured;
                    Composer composer = (Composer) first;
                    int changed = (Integer) second;
                    int defaultValue = ChangelogActivity.DEFAULT_VALUE;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        boolean activityChanged = composer.changed(activity);
                        Object remembered = composer.rememberedValue();
                        // A new activity instance makes the composer report a change, so the
                        // callback is rebuilt and never holds a stale activity.
                        if (activityChanged || remembered == EmptyMarker.EMPTY) {
                           remembered = new ChangelogCallback(activity, (byte) 4);
                           composer.updateRememberedValue(remembered);
                        }

                        // The trailing 0 is the changed-flags argument passed on to the content
                        // call.
                        ChangelogComposables.Content((Task2) remembered, composer, 0);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    ChangelogEntry entry = (ChangelogEntry) this.captured;
                    Composer composer = (Composer) first;
                    int changed = (Integer) second;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        // The version of the captured entry is the single format argument of the
                        // string resource.
                        String title = ChangelogComposables.stringResource(2131755188, new Object[]{entry.getVersion()}, composer);
                        // Padding is 12 horizontally and 6 vertically on top of the default
                        // spacing.
                        Modifier modifier = ComposeUtils.padding(Spacing.DEFAULT, 12.0F, 6.0F);
                        // Text style and colour come from values the composer supplies for these
                        // keys, so they follow whatever the enclosing content provides.
                        TextStyle style = ((ContentStyleHolder) composer.consume(LocalContentStyle.KEY)).style;
                        long color = ((ColorHolder) composer.consume(LocalColors.KEY)).value;
                        FontStyleValue weight = FontStyleValue.EMPHASIZED;
                        // Font size is fixed at 14 sp with emphasized weight; the other arguments
                        // take their defaults as selected by the final mask.
                        TextComposables.Text(title, modifier, color, TextUnits.sp(14), weight, 0L, null, 0L, 0, false, 0, 0, style, composer, 1597488, 0, 130984);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            case 4:
                {
                    // Registers the second argument with the tracker according to each interface
                    // it implements; the checks are independent, so one object can be added,
                    // notified and invalidated in the same call.
                    Tracker tracker = (Tracker) this.captured;
                    if (second instanceof Observer) {
                        Observer observer = (Observer) second;
                        ObjectSet observers = (ObjectSet) tracker.observers;
                        // The observer set is created lazily on first use and stored back on the
                        // tracker so later calls add to the same set.
                        if (observers == null) {
                            ObjectSet empty = EmptySet.INSTANCE;
                            observers = new ObjectSet();
                            tracker.observers = observers;
                        }
                        // Each observer goes both into the set and into the sorted entries, so the
                        // two collections stay in step.
                        observers.plusAssign(observer);
                        ((SortedArray) tracker.sortedEntries).insert(observer);
                    }
                    if (second instanceof Listener) {
                        tracker.notifyListener((Listener) second);
                    }
                    // A recompose scope is invalidated so it runs again on the next pass.
                    if (second instanceof RecomposeScope) {
                        ((RecomposeScope) second).invalidate();
                    }
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    FeatureType featureType = (FeatureType) this.captured;
                    Composer composer = (Composer) first;
                    // The second argument is ignored; changed flags are recomputed from 1 rather
                    // than taken from the caller.
                    FeatureScreens.FeatureCard(featureType, composer, Keys.changedFlags(1));
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    Composer composer = (Composer) first;
                    int changed = (Integer) second;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        throw null;
                    }
                    // When the composer decides not to execute, the group is skipped and Unit
                    // returned.
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
            case 7:
                {
                    ComposableAction action = (ComposableAction) this.captured;
                    Composer composer = (Composer) first;
                    // As in kind 5, the second argument is ignored and fresh changed flags are
                    // passed with the composer.
                    action.render(Keys.changedFlags(1), composer);
                    return Unit.INSTANCE;
                }
            case 8:
                {
                    // Wraps another saver: it runs it, checks each resulting item, and returns a
                    // copy of the list.
                    Function2 saver = (Function2) this.captured;
                    SaveableContext context = (SaveableContext) first;
                    // The wrapped saver receives the same context and value, and its result must
                    // be a List.
                    List list = (List) saver.invoke(context, second);
                    int size = list.size();
                    for (int index = 0; index < size; index++) {
                        Object item = list.get(index);
                        // Null items are never checked and pass through; the check also applies
                        // only when the context has a registry.
                        if (item != null) {
                            SaveRegistry registry = context.cache;
                            // The first unsavable item aborts the save. Example: for [a, null, b]
                            // where only b fails, the message reads "item at index 2 can't be
                            // saved: b".
                            if (registry != null && !registry.canSave(item)) {
                                String message = "item at index " + index + " can't be saved: " + item;
                                throw new IllegalArgumentException(message);
                            }
                        }
                    }
                    // An empty result becomes null, and a non-empty one is copied into a new
                    // ArrayList, so later changes to the saver's list do not reach the returned
                    // value.
                    return !list.isEmpty() ? new ArrayList<>(list) : null;
                }
            case 9:
                {
                    ObserverGroup group = (ObserverGroup) this.captured;
                    Set set = (Set) first;
                    // Everything in this branch runs under group.lock, so the primary map and
                    // secondary set are not changed by other lock holders mid-scan.
                    synchronized (group.lock) {
                        ObjectMap primary = group.primary;
                        // The same action object, built from the incoming set and the group, is
                        // passed to Snapshots.apply and then invoked for each primary key.
                        CapturingFunction action = new CapturingFunction(set, group, (byte) 18);
                        Snapshots.apply(1, action);
                        Object[] keys = primary.keys;
                        long[] metadata = primary.metadata;
                        // Metadata packs eight one-byte slot markers per long; with fewer than two
                        // longs lastGroup is negative and the scan is skipped entirely.
                        int lastGroup = metadata.length - 2;
                        if (lastGroup >= 0) {
                            int groupIndex = 0;
                            while (true) {
                                long slots = metadata[groupIndex];
                                // skip metadata groups that hold no occupied slot
                                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                                    // Yields 8 for every group before the last and 7 for the last.
                                    // Example: with three metadata longs, lastGroup is 1; group 0
                                    // scans slots 0 to 7 and group 1 scans slots 8 to 14.
                                    int count = 8 - (~(groupIndex - lastGroup) >>> 31);
                                    for (int slot = 0; slot < count; slot++) {
                                        // A marker byte below 128, high bit clear, is what this
                                        // scan treats as an occupied slot; the shift after each
                                        // slot brings the next marker into the low byte.
                                        if ((slots & 0xffL) < 128L) {
                                            // The key index is groupIndex times 8 plus the slot,
                                            // matching the layout of eight markers per long.
                                            action.invoke(keys[(groupIndex << 3) + slot]);
                                        }
                                        slots >>= 8;
                                    }
                                    // Fewer than eight slots means the last group was just
                                    // scanned, so the loop ends here.
                                    if (count != 8) {
                                        break;
                                    }
                                }
                                // Also ends the loop when the last group was passed over by the
                                // occupancy test and never reached the count check.
                                if (groupIndex == lastGroup) {
                                    break;
                                }
                                groupIndex++;
                            }
                        }

                        // The secondary set is scanned with the same metadata walk as the primary
                        // map.
                        ObjectSet secondary = group.secondary;
                        Object[] elements = secondary.keys;
                        long[] secondaryMetadata = secondary.metadata;
                        int lastSecondaryGroup = secondaryMetadata.length - 2;
                        if (lastSecondaryGroup >= 0) {
                            int groupIndex = 0;
                            while (true) {
                                long slots = secondaryMetadata[groupIndex];
                                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                                    int count = 8 - (~(groupIndex - lastSecondaryGroup) >>> 31);
                                    for (int slot = 0; slot < count; slot++) {
                                        // Every occupied element is signalled with Unit; the
                                        // elements must implement Invalidatable.
                                        if ((slots & 0xffL) < 128L) {
                                            ((Invalidatable) elements[(groupIndex << 3) + slot]).signal(Unit.INSTANCE);
                                        }
                                        slots >>= 8;
                                    }
                                    if (count != 8) {
                                        break;
                                    }
                                }
                                if (groupIndex == lastSecondaryGroup) {
                                    break;
                                }
                                groupIndex++;
                            }
                        }
                        // Clearing after signalling means each element is signalled once per call;
                        // a later call sees only elements added afterwards.
                        group.secondary.clear();
                    }
                    return Unit.INSTANCE;
                }
            case 10:
                {
                    // The upgrade migrations, built on their own so the app start needs no other kind
                    return new UpgradeMigration((NoteEverythingApp) this.captured).invoke(first, second);
                }
            case 11:
                {
                    ListMenuItem menuItem = (ListMenuItem) this.captured;
                    Composer composer = (Composer) first;
                    int changed = (Integer) second;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        // Shows the menu item's label with all other text options left at their
                        // defaults.
                        TextComposables.Text(menuItem.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            case 12:
                {
                    // Handles a context-menu choice for one note: the menu item's id selects the
                    // action and the note supplies its id and title.
                    NotesList activity = (NotesList) this.captured;
                    ListMenuItem bk = (ListMenuItem) first;
                    NoteItem note = (NoteItem) second;
                    int flags = NotesList.FLAGS;
                    Uri contentUri = NotesProviderContract.CONTENT_URI;
                    long noteId = note.id;
                    // Every branch addresses the note by the content URI with the note id
                    // appended.
                    Uri uri = ContentUris.withAppendedId(contentUri, noteId);
                    int itemId = bk.itemId;
                    // Ids are compared one by one; an id that matches none of them does nothing
                    // and still returns null.
                    if (itemId == 2131755262) {
                        Object[] formatArgs = new Object[1];
                        String title = note.title;
                        String template = activity.getText(2131755931).toString();
                        formatArgs[0] = Escapes.escape(title);
                        String message = String.format(template, formatArgs);
                        // Builds a dialog whose message is the template filled with the escaped
                        // note title; the positive button hands the note URI to a
                        // DialogClickListener, and the negative button has no listener.
                        DialogBuilder builder = new DialogBuilder(activity, 0);
                        ((AlertParams) builder.params).message = message;
                        builder.setPositiveButton(2131755262, new DialogClickListener(activity, uri, (byte) 5));
                        builder.setNegativeButton(2131755176, null);
                        builder.show();
                    } else if (itemId == 2131755949) {
                        // Opens EditTitle for the note's URI.
                        Intent intent = new Intent();
                        intent.setClass(activity, EditTitle.class);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    } else if (itemId == 2131755564) {
                        // Starts FoldersList as a pick for this note and uses the menu item id as
                        // the request code, so the activity's result handler must match on the
                        // same number.
                        Intent intent = new Intent();
                        intent.setClass(activity, FoldersList.class);
                        intent.setData(uri);
                        intent.setAction("android.intent.action.PICK");
                        intent.putExtra("hint_text", 2131755998);
                        activity.startActivityForResult(intent, 2131755564);
                    } else if (itemId == 2131756004) {
                        // Builds a dialog for the note's URI and shows it at once.
                        NoteDialogs.create(activity, uri).show();
                    } else if (itemId == 2131755900) {
                        // Printing runs only when the preference check passes; otherwise the pro
                        // hint dialog is shown instead.
                        if (PreferencesHelper.isFeatureEnabled((SharedPreferences) activity.settings.preferences)) {
                            int mode = PrintingActivity.MODE;
                            FeatureScreens.openPrinting(activity, uri);
                        } else {
                            ProHintDialog.showProHintDialog(activity);
                        }
                    } else if (itemId == 2131755316) {
                        // Opens ExportNote with a URI built the same way as the shared one.
                        Intent intent = new Intent();
                        intent.setClass(activity, ExportNote.class);
                        intent.setData(ContentUris.withAppendedId(contentUri, noteId));
                        activity.startActivity(intent);
                    } else if (itemId == 2131755037) {
                        // Reminder creation and removal both go to ReminderCreator with the note
                        // URI, told apart by the INSERT or DELETE intent action.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.INSERT");
                        intent.setClass(activity, ReminderCreator.class);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    } else if (itemId == 2131755177) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.DELETE");
                        intent.setClass(activity, ReminderCreator.class);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    } else if (itemId == 2131756019) {
                        // The list is refreshed right after the move so the displayed notes match
                        // the provider.
                        NoteActions.moveNote(activity, uri, false);
                        activity.refreshList();
                    } else if (itemId == 2131756077) {
                        // As with move, the copy is followed by a refresh.
                        NoteActions.copyNote(activity, uri, false);
                        activity.refreshList();
                    } else if (itemId == 2131755901) {
                        // Sends the note through an intent built for its URI.
                        NoteIntents.send(activity, uri);
                    } else if (itemId == 2131755992) {
                        // Selection mode is switched on before the note is toggled, then the
                        // action mode is updated to show the new selection.
                        activity.selection.modeState.update(null, Boolean.TRUE);
                        activity.selection.toggle(noteId);
                        activity.updateActionMode();
                    }
                    // Unlike most branches this one returns null instead of Unit.INSTANCE.
                    return null;
                }
            case 13:
                {
                    NotesListBridge bridge = (NotesListBridge) this.captured;
                    Composer composer = (Composer) first;
                    int changed = (Integer) second;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        // Each of the bridge's ten flows is collected into its own state during
                        // composition, so changes in any flow can trigger the content again.
                        MutableState firstState = NoteUris.collectAsState(bridge.firstFlow, composer);
                        MutableState secondState = NoteUris.collectAsState(bridge.secondFlow, composer);
                        MutableState thirdState = NoteUris.collectAsState(bridge.thirdFlow, composer);
                        MutableState fourthState = NoteUris.collectAsState(bridge.fourthFlow, composer);
                        MutableState fifthState = NoteUris.collectAsState(bridge.fifthFlow, composer);
                        MutableState sixthState = NoteUris.collectAsState(bridge.sixthFlow, composer);
                        MutableState seventhState = NoteUris.collectAsState(bridge.seventhFlow, composer);
                        MutableState eighthState = NoteUris.collectAsState(bridge.eighthFlow, composer);
                        MutableState ninthState = NoteUris.collectAsState(bridge.ninthFlow, composer);
                        MutableState tenthState = NoteUris.collectAsState(bridge.tenthFlow, composer);
                        // The states go to NotesListContent in its constructor's order, which
                        // places the eighth state ahead of the seventh; keep that order when
                        // changing either.
                        EnableEdgeToEdgeCompat.wrap(false,
                                ComposableLambdas.rememberLambda(-1797900544, new NotesListContent(bridge, firstState, secondState, thirdState, fourthState, fifthState, sixthState, eighthState, seventhState, ninthState, tenthState), composer),
                                composer, 48);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            case 14:
                {
                    SharedStateHolder holder = (SharedStateHolder) this.captured;
                    Set set = (Set) first;
                    Object continuation = null;
                    // Filtering happens under holder.lock, but the continuation is resumed only
                    // after the lock is released, so the resumed code does not run while holding
                    // it.
                    synchronized (holder.lock) {
                        // Changes are collected only when the lifecycle state is Idle or later;
                        // otherwise nothing is added and no continuation is made.
                        if (((LifecycleState) holder.state.getValue()).compareTo(LifecycleState.Idle) >= 0) {
                            ObjectSet target = holder.target;
                            // A SetWrapper is read through its backing ObjectSet with the same
                            // eight-markers-per-long walk as kind 9, instead of through an
                            // iterator.
                            if (set instanceof SetWrapper) {
                                ObjectSet values = ((SetWrapper) set).values;
                                Object[] keys = values.keys;
                                long[] metadata = values.metadata;
                                int lastGroup = metadata.length - 2;
                                if (lastGroup >= 0) {
                                    int groupIndex = 0;
                                    while (true) {
                                        long slots = metadata[groupIndex];
                                        if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                                            int count = 8 - (~(groupIndex - lastGroup) >>> 31);
                                            for (int slot = 0; slot < count; slot++) {
                                                if ((slots & 0xffL) < 128L) {
                                                    Object element = keys[(groupIndex << 3) + slot];
                                                    // Elements that are not Ranked are always kept;
                                                    // Ranked ones are kept only when they carry flag 1.
                                                    if (!(element instanceof Ranked) || ((Ranked) element).hasFlag(1)) {
                                                        target.add(element);
                                                    }
                                                }
                                                slots >>= 8;
                                            }
                                            if (count != 8) {
                                                break;
                                            }
                                        }
                                        if (groupIndex == lastGroup) {
                                            break;
                                        }
                                        groupIndex++;
                                    }
                                }
                            } else {
                                // Any other Set is iterated directly with the same keep rule.
                                for (Object element : set) {
                                    if (element instanceof Ranked && !((Ranked) element).hasFlag(1)) {
                                        continue;
                                    }
                                    target.add(element);
                                }
                            }

                            // A continuation is taken only after the target set has been updated,
                            // so the resumed work sees the new elements.
                            continuation = holder.makeContinuation();
                        }
                    }

                    // With the state earlier than Idle the continuation stays null and nothing is
                    // resumed.
                    if (continuation != null) {
                        ((Continuation) continuation).resumeWith(Unit.INSTANCE);
                    }

                    return Unit.INSTANCE;
                }
            case 15:
                {
                    // Acts as one fold step over a context's elements: first is the running count
                    // and second is the element, compared against the element stored under the
                    // same key in the flow's context.
                    Flow3 flow = (Flow3) this.captured;
                    int count = (Integer) first;
                    FlowElement element = (FlowElement) second;
                    FlowKey key = element.getKey();
                    FlowElement collectElement = flow.context.get(key);
                    // For the job key the element's parent chain is walked to check that emission
                    // comes from a child of the collecting job.
                    if (key == CoroutineKeys.JOB) {
                        ChildNode expected = (ChildNode) collectElement;
                        ChildNode current = (ChildNode) element;
                        Object emitter = null;
                        // Walking stops at the expected job, at the first node that is not a
                        // ChildNodeImpl, or when a node has no parent handle, which leaves emitter
                        // null.
                        while (current != null) {
                            if (current == expected || !(current instanceof ChildNodeImpl)) {
                                emitter = current;
                                break;
                            }
                            ChildNodeImpl scope = (ChildNodeImpl) current;
                            // The parent handle is read with a volatile read at a fixed field
                            // offset.
                            ChildJob parentHandle = (ChildJob) UnsafeAccess.UNSAFE.getObjectVolatile(scope, JobOffset.OFFSET);
                            if (parentHandle != null) {
                                current = parentHandle.getParent();
                                continue;
                            }
                            current = null;
                        }

                        // Any walk that ends somewhere other than the expected job throws,
                        // including when it runs out of parents.
                        if (emitter != expected) {
                            throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                    + emitter + ", expected child of " + expected
                                    + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                    .toString());
                        }

                        // The job key adds to the count only when the collector's context holds a
                        // job.
                        if (expected != null) {
                            count++;
                        }
                    } else if (element != collectElement) {
                        // A differing non-job element sets the count to Integer.MIN_VALUE; later
                        // increments still leave it negative, so any mismatch shows as a negative
                        // total. Example: one mismatch followed by two matches gives MIN_VALUE +
                        // 2.
                        count = Integer.MIN_VALUE;
                    } else {
                        count++;
                    }

                    // Equal non-job elements each add one, so a fully matching context gives a
                    // count equal to its number of compared elements.
                    return count;
                }
            case 16:
                {
                    ScrollController controller = (ScrollController) this.captured;
                    float deltaX = (Float) first;
                    float deltaY = (Float) second;
                    // The scroll by both deltas runs as a task launched on the controller's scope
                    // rather than inside this call.
                    ObjectUtils.launch(controller.getScope(), null, null, new ScrollDeltaTask(controller, deltaX, deltaY, null), 3);
                    // Returns TRUE at once, before the launched task has run.
                    return Boolean.TRUE;
                }
            case 17:
                {
                    EmitterHolder holder = (EmitterHolder) this.captured;
                    Set set = (Set) first;
                    Emitter emitter = null;
                    // Only the decision whether to emit is made under holder.lock; the emit itself
                    // happens after the lock is released.
                    synchronized (holder.lock) {
                        ObjectSet keys = holder.keys;
                        // With no key set the filter decides: emission happens when the incoming
                        // set shares any element with it.
                        if (keys == null) {
                            if (CollectionUtils.containsAny((Iterable) set, holder.filter)) {
                                emitter = holder.emitter;
                            }
                        } else {
                            Object[] elements = keys.keys;
                            long[] metadata = keys.metadata;
                            int lastGroup = metadata.length - 2;
                            if (lastGroup >= 0) {
                                int groupIndex = 0;
                                search: while (true) {
                                    long slots = metadata[groupIndex];
                                    if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                                        int count = 8 - (~(groupIndex - lastGroup) >>> 31);
                                        for (int slot = 0; slot < count; slot++) {
                                            // With a key set, the first occupied key contained in
                                            // the incoming set picks the emitter and the labelled
                                            // break ends the whole scan.
                                            if ((slots & 0xffL) < 128L && set.contains(elements[(groupIndex << 3) + slot])) {
                                                emitter = holder.emitter;
                                                break search;
                                            }
                                            slots >>= 8;
                                        }
                                        if (count != 8) {
                                            break;
                                        }
                                    }
                                    if (groupIndex == lastGroup) {
                                        break;
                                    }
                                    groupIndex++;
                                }
                            }
                        }
                    }
                    // No overlap leaves emitter null, so nothing is emitted.
                    if (emitter != null) {
                        emitter.emit(Unit.INSTANCE);
                    }
                    return Unit.INSTANCE;
                }
            case 18:
                {
                    PreferenceNames observer = (PreferenceNames) this.captured;
                    Set set = (Set) first;
                    // Merges the incoming change set into the pending value without a lock, using
                    // compare-and-set on the atomic reference.
                    AtomicReference pending = (AtomicReference) observer.pending;
                    retry: while (true) {
                        Object current = pending.get();
                        Collection updated;
                        // With nothing pending the incoming set itself is stored, without a copy.
                        if (current == null) {
                            updated = (Collection) set;
                        } else if (current instanceof Set) {
                            // A pending set is combined with the incoming one into a union.
                            updated = Sets.union(new Set[]{(Set) current, set});
                        } else {
                            // A pending value that is neither null, a Set nor a List is reported
                            // and fails.
                            if (!(current instanceof List)) {
                                Errors.report("Unexpected notification");
                                Unreachable.fail();
                                return null;
                            }
                            // A pending list gets the incoming set appended as a list, so list
                            // order records the order of notifications.
                            updated = CollectionUtils.plus((Collection) current, Sets.toList(set));
                        }
                        // The inner loop retries the same swap while the reference still holds the
                        // value read earlier; if another thread has replaced it, the outer loop
                        // starts over and merges into the new value.
                        while (!pending.compareAndSet(current, updated)) {
                            if (pending.get() != current) {
                                continue retry;
                            }
                        }
                        // After a successful swap a notify action is handed to the scheduler only
                        // when the observer says one should be scheduled.
                        if (observer.shouldSchedule()) {
                            ((ActionHandler) observer.scheduler).invoke(new NotifyAction(observer, (byte) 1));
                        }
                        return Unit.INSTANCE;
                    }
                }
            case 19:
                {
                    char[] chars = (char[]) this.captured;
                    CharSequence sequence = (CharSequence) first;
                    int startIndex = (Integer) second;
                    // Searches from startIndex for the first position holding any of the captured
                    // characters.
                    int index = StringSearch.indexOfAny(sequence, chars, startIndex, false);
                    if (index >= 0) {
                        Integer position = index;
                        Integer length = 1;
                        // A match always has length 1, since it is a single character.
                        return new Pair(position, length);
                    }

                    return null;
                }
            case 20:
                {
                    List strings = (List) this.captured;
                    CharSequence sequence = (CharSequence) first;
                    int startIndex = (Integer) second;
                    Pair match;
                    search: {
                        // A single string uses a plain indexOf search; the size checks that follow
                        // hold for any one-element list.
                        if (strings.size() == 1) {
                            int size = strings.size();
                            if (size == 0) {
                                ErrorThrower.noSuchElement("List is empty.");
                                return null;
                            }
                            if (size != 1) {
                                ArgumentErrors.illegalArgument("List has more than one element.");
                                return null;
                            }
                            String single = (String) strings.get(0);
                            // The found pair records the string itself, and its length is taken at
                            // the end.
                            int index = StringSearch.indexOf(sequence, single, startIndex, 4);
                            if (index >= 0) {
                                Integer position = index;
                                match = new Pair(position, single);
                            } else {
                                match = null;
                            }
                        } else {
                            // A negative start is clamped to 0, and positions run up to
                            // range.last, which is the sequence length, so a start past the end
                            // gives an empty range and no match.
                            IntProgression range = new IntRange(startIndex = startIndex < 0 ? 0 : startIndex, sequence.length(), 1);
                            int step = range.step;
                            int last = range.last;
                            // A String is matched with String.regionMatches and any other
                            // CharSequence with StringSearch.regionMatches; both paths otherwise
                            // walk positions the same way.
                            if (sequence instanceof String) {
                                if (step > 0 && startIndex <= last || step < 0 && last <= startIndex) {
                                    while (true) {
                                        // At each position the strings are tried in list order and
                                        // the first one that matches wins, even when a longer one
                                        // would also match. Example: ["ab", "a"] on "xab" from 0
                                        // finds nothing at 0 and "ab" at 1.
                                        Iterator iterator = strings.iterator();
                                        Object candidate;
                                        String text;
                                        do {
                                            if (!iterator.hasNext()) {
                                                candidate = null;
                                                break;
                                            }
                                            candidate = iterator.next();
                                            text = (String) candidate;
                                        } while (!text.regionMatches(0, (String) sequence, startIndex, text.length()));
                                        String found = (String) candidate;
                                        if (found != null) {
                                            Integer position = startIndex;
                                            match = new Pair(position, found);
                                            break search;
                                        }
                                        // Reaching the last position without a match ends the
                                        // search with match left null.
                                        if (startIndex == last) {
                                            break;
                                        }
                                        startIndex += step;
                                    }
                                    match = null;
                                } else {
                                    match = null;
                                }
                            } else if (step > 0 && startIndex <= last || step < 0 && last <= startIndex) {
                                // Same position-by-position search as the String path, for other
                                // CharSequence types.
                                while (true) {
                                    Iterator iterator = strings.iterator();
                                    Object candidate;
                                    String text;
                                    do {
                                        if (!iterator.hasNext()) {
                                            candidate = null;
                                            break;
                                        }
                                        candidate = iterator.next();
                                        text = (String) candidate;
                                    } while (!StringSearch.regionMatches(text, 0, sequence, startIndex, text.length(), false));
                                    String found = (String) candidate;
                                    if (found != null) {
                                        Integer position = startIndex;
                                        match = new Pair(position, found);
                                        break search;
                                    }
                                    if (startIndex == last) {
                                        break;
                                    }
                                    startIndex += step;
                                }
                                match = null;
                            } else {
                                match = null;
                            }
                        }
                    }

                    // The position and the matched string are turned into a position and length
                    // pair. Example: "ab" found at 1 gives (1, 2).
                    if (match != null) {
                        Object position = match.first;
                        Integer length = ((String) match.second).length();
                        return new Pair(position, length);
                    }

                    return null;
                }
            case 21:
                {
                    TextHolder holder = (TextHolder) this.captured;
                    Composer composer = (Composer) first;
                    int changed = (Integer) second;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        // Shows the holder's text with all other text options at their defaults.
                        TextComposables.Text(holder.text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            case 22:
                {
                    KeyedAction action = (KeyedAction) this.captured;
                    Composer composer = (Composer) first;
                    // As in kinds 5 and 7, the second argument is ignored and fresh changed flags
                    // are passed.
                    action.run(Keys.changedFlags(1), composer);
                    return Unit.INSTANCE;
                }
            case 23:
                {
                    ActionHandler handler = (ActionHandler) this.captured;
                    // Forwards only the first argument to the handler; the second is dropped.
                    handler.invoke(first);
                    return Unit.INSTANCE;
                }
            case 24:
                {
                    UserType userType = (UserType) this.captured;
                    Composer composer = (Composer) first;
                    // Shows the captured user type with fresh changed flags; the second argument
                    // is unused.
                    ComposeUtils.display(userType, composer, Keys.changedFlags(1));
                    return Unit.INSTANCE;
                }
            case 25:
                {
                    Scale1 alignment = (Scale1) this.captured;
                    PackedSize size = (PackedSize) first;
                    // Only the low 32 bits of the size are passed to align, starting from 0, and
                    // the result is masked to its low 32 bits, so the high half of the packed
                    // result is always zero.
                    long aligned = alignment.align(0, (int) (size.value & 0xffffffffL)) & 0xffffffffL;
                    return new PackedResult(aligned);
                }
            default:
                {
                    // Used for every kind not matched above, not only one specific value.
                    Point2 alignment = (Point2) this.captured;
                    PackedSize size = (PackedSize) first;
                    MeasureScope scope = (MeasureScope) second;
                    // Computes the offset of a zero size inside the given size, using the measure
                    // scope.
                    long offset = alignment.offset(0L, size.value, scope);
                    return new PackedResult(offset);
                }
      }
   }
}
