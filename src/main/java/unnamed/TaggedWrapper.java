/*
 * One class plays many callback and helper roles, picked by the byte kind, and keeps the object
 * each role works on in value. Most methods cast value to the one type they expect, so calling a
 * method meant for another kind fails with a ClassCastException. The methods with a switch on kind
 * (onCloseMenu, onMenuOpen, onResult, toString) serve two roles each. Some constructors build
 * value themselves, while others take it from the caller or a ConfigHolder. Some roles need calls
 * in a set order, such as putAll before build on the map kind; getInstance hands out one shared
 * wrapper whose value is left null.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import de.lorleren.android.noteeverything.EditPaintNote;
import de.lorleren.android.noteeverything.view.PaintingView;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaggedWrapper
        implements MenuPresenterCallback, ValueProvider, SuccessListener, ActivityResultHandler,
        ColorPickListener, BillingSetupListener, MenuModelCallback, LoaderFactory, ResponseCallback,
        Continuation {
    public static final Config EMPTY_CONFIG;
    public static final BasicInfoFactory DEFAULT_TAG;
    public static final Object LOCK = new Object();
    /**
     * Set lazily by getInstance under the class lock and never cleared.
     */
    public static TaggedWrapper instance;
    /**
     * Picks the role; only methods that switch on it read it, and all others rely on the cast of
     * value alone.
     */
    public final byte kind;
    /**
     * Left null by the (byte, boolean) constructor, so any method that dereferences it fails on
     * such a wrapper.
     */
    public Object value;

    /**
     * Kinds 5, 9, 10, 15 and 21 get their own fresh object; any other kind, including ones meant
     * for other roles, falls to the default branch and gets a composite message info factory.
     */
    public TaggedWrapper(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 5 -> {
                this.value = new AtomicReference(null);
            }
            case 9 -> {
                this.value = new LinkedHashMap();
            }
            case 10 -> {
                // Kind 10 holds nodes ordered by depth; add, remove and toString below work on
                // this set.
                NodeComparator comparator = NodeComparators.DEPTH;
                this.value = new NodeDepthSet(comparator);
            }
            case 15 -> {
                ValuesStore store = new ValuesStore();
                this.value = store;
                // A closed store is left alone; otherwise an already entered store triggers
                // RuntimeChecks.fail, and entered is set only after install has run.
                if (!store.closed) {
                    if (store.entered) {
                        RuntimeChecks.fail("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?");
                    }
                    store.install();
                    store.entered = true;
                }
            }
            case 21 -> {
                this.value = new VelocityTracker2d();
            }
            default -> {
                ProtobufRuntime runtime = ProtobufRuntime.INSTANCE;
                MessageInfoFactory factory;
                try {
                    // Any exception from the reflective lookup, such as the class being absent,
                    // falls back to DEFAULT_TAG, which the static block has already built before
                    // any constructor can run.
                    Class factoryClass = Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory");
                    factory = (MessageInfoFactory) factoryClass.getDeclaredMethod("getInstance").invoke(null);
                } catch (Exception e) {
                    factory = DEFAULT_TAG;
                }
                // The generated factory sits ahead of the one found or substituted above.
                MessageInfoFactory[] factories = {BasicInfoFactory.GENERATED_INSTANCE, factory};
                CompositeInfoFactory composite = new CompositeInfoFactory();
                composite.factories = factories;
                Charset charset = ProtoInternal.UTF_8;
                this.value = composite;
            }
        }
    }

    /**
     * Fixed kind 22; only the entry is kept.
     */
    public TaggedWrapper(BaseEntry pair, EntryOwner unused) {
        this.kind = (byte) 22;
        this.value = pair;
    }

    public TaggedWrapper(Object obj, byte kind) {
        this.kind = kind;
        this.value = obj;
    }

    /**
     * Only the second argument is stored; the first is dropped.
     */
    public TaggedWrapper(Object first, Object second, byte kind) {
        this.kind = kind;
        this.value = second;
    }

    /**
     * Kind 2 uses the ConfigHolder's keyset manager as value, which getKeysetHandle later reads.
     */
    public TaggedWrapper(ConfigHolder data) {
        this.kind = (byte) 2;
        Context context = (Context) data.context;
        String keysetName = (String) data.keysetName;
        String prefFileName = (String) data.prefFileName;

        // A null keyset name ends construction with an exception, so value is never set.
        if (keysetName == null) {
            LogUtils.fail("keysetName cannot be null");
            throw null;
        } else {
            Context applicationContext = context.getApplicationContext();
            // Without a preference file name the default shared preferences are used; otherwise
            // the named file is opened in mode 0, which is Context.MODE_PRIVATE.
            if (prefFileName == null) {
                PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
            } else {
                applicationContext.getSharedPreferences(prefFileName, 0).edit();
            }

            this.value = (KeysetManager) data.keysetManager;
        }
    }

    public TaggedWrapper(CodedOutput output) {
        this.kind = (byte) 25;
        this.value = output;
        // Links the output back to this wrapper, so each holds the other; writeMessageField writes
        // through this output.
        output.wrapper = this;
    }

    /**
     * Kind 14 backs getSession, saveSession and removeSession with one private preferences file
     * whose keys are session names.
     */
    public TaggedWrapper(Context context) {
        this.kind = 14;
        this.value = context
                .getApplicationContext()
                .getSharedPreferences("gdrive_upload_sessions", 0);
    }

    public TaggedWrapper(byte kind, boolean unused) {
        this.kind = kind;
    }

    static {
        EMPTY_CONFIG = new Config(0, 0, 0, false, false);
        DEFAULT_TAG = new BasicInfoFactory((byte) 1);
    }

    /**
     * Only a string of exactly one character is decoded; null, "" and "ab" all give UNINITIALIZED,
     * and the status is wrapped with kind 28.
     */
    public static TaggedWrapper fromString(String text) {
        StatusCode status;
        if (!TextUtils.isEmpty(text) && text.length() <= 1) {
            status = StatusCodes.fromCode(text.charAt(0));
        } else {
            status = StatusCode.UNINITIALIZED;
        }

        return new TaggedWrapper(status, (byte) 28);
    }

    /**
     * The class lock keeps two threads from each creating an instance; the first call builds a
     * kind 0 wrapper with null value.
     */
    public static synchronized TaggedWrapper getInstance() {
        TaggedWrapper instance = TaggedWrapper.instance;
        if (instance == null) {
            instance = new TaggedWrapper((byte) 0, false);
            TaggedWrapper.instance = instance;
        }
        return instance;
    }

    @Override
    public final void onCloseMenu(MenuModel menu, boolean allMenusAreClosing) {
        // Kind 3 holds an ActionPresenter: a submenu first closes its parent's root menu, then the
        // presenter's callback, if set, is told; every other kind hands the menu to a
        // BackCallbackFactory.
        switch (this.kind) {
            case 3:
                if (menu instanceof SubMenuModel) {
                ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
            }
            MenuPresenterCallback callback = ((ActionPresenter) this.value).callback;
            if (callback != null) {
                callback.onCloseMenu(menu, allMenusAreClosing);
            }
            return;
            default:
                ((BackCallbackFactory) this.value).closeActionMenu(menu);
        }
    }

    @Override
    public final void onSetupFinished(BillingOutcome outcome) {
        // Forces a NullPointerException right away for a null outcome.
        outcome.getClass();
        CancellableWaiter waiter = (CancellableWaiter) this.value;
        // Resumes only while the waiter is still incomplete, so whichever of this and
        // onServiceDisconnected arrives second does nothing.
        if (waiter.getState() instanceof IncompleteState) {
            waiter.resumeWith(outcome);
        }
    }

    public final void add(TreeNode node) {
        // Checks.illegalState is called for nodes not attached, before the set sees them.
        if (!node.isAttached()) {
            Checks.illegalState("DepthSortedSet.add called on an unattached node");
        }
        ((NodeDepthSet) this.value).add(node);
    }

    public final void writeMessageField(int fieldNumber, Object message, ProtoSchema schema) throws IOException {
        CodedOutput output = (CodedOutput) this.value;
        LiteMessage liteMessage = (LiteMessage) message;
        // length-delimited wire type
        output.writeTag(fieldNumber, 2);
        output.writeUInt32NoTag(liteMessage.getSerializedSize(schema));
        // The schema writes nested fields back through this wrapper, which passes them on to the
        // same output.
        schema.writeTo(liteMessage, this);
    }

    public final InputData build() {
        // Expects the kind 9 LinkedHashMap filled by putAll; the map is wrapped and validated by
        // DataWrapper before being returned.
        InputData data = new InputData((LinkedHashMap) this.value);
        DataWrapper.validate(data);
        return data;
    }

    public final PersistentSet getStatesFor(int index) {
        StateTable table = ((ConfigHolder) this.value).getStateTable();
        HashMap entries = table.entries;
        HashMap keysById = table.keysById;
        PersistentSet result;
        // A fixed override wins outright and yields a one-element set; otherwise the sets of every
        // key listed for the index are merged, and an index with no keys gives EMPTY.
        StateOverride override = (StateOverride) table.overrides.get(index);
        if (override == null || !override.fixed) {
            result = PersistentSets.EMPTY;
            if (keysById.containsKey(index)) {
                for (StateKey key : (List<StateKey>) keysById.get(index)) {
                    // Keys with no stored entry are skipped rather than failing.
                    if (entries.containsKey(key)) {
                        PersistentSet other = (PersistentSet) ((StateEntry) entries.get(key)).record.values;
                        // iterate over the smaller set and add its items into the larger one
                        if (result.items.size() >= other.items.size()) {
                            PersistentSet swap = other;
                            other = result;
                            result = swap;
                        }

                        SetIterator iterator = (SetIterator) result.iterator();
                        while (((Iterator) iterator.delegate).hasNext()) {
                            other = other.plus(iterator.next());
                        }
                        result = other;
                    }
                }
            }
        } else {
            result = PersistentSets.EMPTY.plus(override.value);
        }

        return result;
    }

    @Override
    public final void onResult(Object value) {
        // Kind 13 turns a permission map into the arrays a Fragment expects; keys and values of
        // one map iterate in matching order, so grantResults[i] belongs to permissions[i].
        switch (this.kind) {
            case 13:
                Map map = (Map) value;
            androidx.fragment.app.FragmentManager fragmentManager = (androidx.fragment.app.FragmentManager) this.value;
            String[] permissions =
                    (String[]) map.keySet().toArray(new String[0]);
            ArrayList arrayList = new ArrayList(map.values());
            int[] grantResults = new int[arrayList.size()];
            for (int i = 0; i < arrayList.size(); ++i) {
                boolean booleanValue = (boolean) arrayList.get(i);
                // true becomes 0 (PERMISSION_GRANTED) and false becomes -1 (PERMISSION_DENIED).
                grantResults[i] = booleanValue ? 0 : -1;
            }

            // Takes the oldest pending launch record; with none left, or with no fragment for its
            // who, the result is only logged.
            LaunchedFragmentRecord info = (LaunchedFragmentRecord) fragmentManager.E.pollFirst();
            if (info == null) {
                Log.w("FragmentManager", "No permissions were requested for " + this);
            } else {
                String who = info.who;
                int requestCode = info.requestCode;
                androidx.fragment.app.Fragment fragment = fragmentManager.c.c(who);
                if (fragment == null) {
                    Log.w(
                            "FragmentManager",
                            "Permission request result delivered for unknown Fragment " + who);
                } else {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
            return;
            default:
                // Every other kind handles an activity result: the billing response code is read
                // from the returned intent and passed to the receiver, if any, with the intent's
                // extras or null.
                ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.value;
            ActivityOutcome result = (ActivityOutcome) value;
            Intent intent = result.data;
            int responseCode = BillingUtil.resultFromIntent(intent, "ProxyBillingActivityV2").responseCode;
            ResultReceiver resultReceiver = proxyBillingActivityV2.A;
            if (resultReceiver != null) {
                resultReceiver.send(responseCode, intent == null ? null : intent.getExtras());
            }

            int resultCode = result.resultCode;
            // Anything but RESULT_OK (-1) together with response code 0 is logged, but the
            // activity finishes either way.
            if (resultCode != -1 || responseCode != 0) {
                BillingUtil.logWarn(
                        "ProxyBillingActivityV2",
                        "External offer dialog finished with resultCode: "
                                + resultCode
                                + " and billing's responseCode: "
                                + responseCode);
            }

            proxyBillingActivityV2.finish();
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        // Never consumes the selection.
        return false;
    }

    @Override
    public final void onSuccess(Object value) {
        Void ignored = (Void) value;
        // Runs once the task succeeds: the activity's stored result is set, then the activity
        // finishes.
        SignInHubActivity signInHubActivity = (SignInHubActivity) this.value;
        signInHubActivity.setResult(signInHubActivity.d, signInHubActivity.e);
        signInHubActivity.finish();
    }

    @Override
    public final Object get() {
        String packageName = ((Context) ((ContextHolder) this.value).value).getPackageName();

        // A null package name is reported through Failures.reportNull, and null is returned only
        // if that call returns.
        if (packageName != null) {
            return packageName;
        } else {
            Failures.reportNull("Cannot return null from a non-@Nullable @Provides method");
            return null;
        }
    }

    @Override
    public final void onResponse(ResponseBase response) {
        ((ResponseSink) this.value).setResult((ApiResponse) response);
    }

    @Override
    public final void onColorSelected(int color, View unused) {
        PaintingView paintingView = ((ColorPickerHandler) this.value).activity.paintingView;
        // Without a canvas nothing changes; otherwise the whole canvas is filled with the color.
        if (paintingView.canvas == null) {
            return;
        }
        paintingView.canvas.drawColor(color);
        // The undo history is emptied along with the fill, and the listener is asked to refresh
        // the options menu.
        paintingView.undoPaths.clear();
        paintingView.undoPaints.clear();
        if (paintingView.undoableChangeListener != null) {
            ((EditPaintNote) paintingView.undoableChangeListener).invalidateOptionsMenu();
        }

        if (!paintingView.changed) {
            paintingView.changed = true;
        }
        // Requests a redraw so the fill shows on screen.
        paintingView.invalidate();
    }

    @Override
    public final void onColorCancelled(int value, View unused) {
    }

    @Override
    public final LoaderBase createLoader() {
        SignInHubActivity signInHubActivity = (SignInHubActivity) this.value;
        Set set = ApiClients.ALL;
        synchronized (set) {
        }
        // The loader gets the activity and the shared client set.
        return new SignInLoader(signInHubActivity, set);
    }

    public final long calculateVelocity(long maximumVelocity) {
        VelocityTracker2d tracker = (VelocityTracker2d) this.value;
        // maximumVelocity packs an x and a y cap; each axis tracker is capped by its own value,
        // and the two results are packed back into one long.
        if (PackedVelocity.getX(maximumVelocity) > 0.0f && PackedVelocity.getY(maximumVelocity) > 0.0f) {
            return VelocityMath.pack(((AxisVelocityTracker) tracker.xTracker).calculateVelocity(PackedVelocity.getX(maximumVelocity)), ((AxisVelocityTracker) tracker.yTracker).calculateVelocity(PackedVelocity.getY(maximumVelocity)));
        }

        // A cap of zero or less on either axis is reported here with the packed value spelled out.
        Checks.illegalState(
                "maximumVelocity should be a positive value. You specified="
                        + PackedVelocity.describe(maximumVelocity));

        return VelocityMath.pack(((AxisVelocityTracker) tracker.xTracker).calculateVelocity(PackedVelocity.getX(maximumVelocity)), ((AxisVelocityTracker) tracker.yTracker).calculateVelocity(PackedVelocity.getY(maximumVelocity)));
    }

    @Override
    public final void onMenuModeChange(MenuModel menu) {
        Toolbar toolbar = (Toolbar) this.value;
        ActionPresenter presenter = toolbar.a.M;
        // Providers are asked to prepare the menu only when there is no presenter or its overflow
        // is not showing; the handler is notified in both cases.
        if (presenter == null || !presenter.isOverflowShowing()) {
            for (MenuItemProvider provider : (CopyOnWriteArrayList<MenuItemProvider>) toolbar.c0.b) {
                ((FragmentMenuProvider) provider).host.prepareMenu(menu);
            }
        }
        MenuModeHandler handler = toolbar.k0;
        if (handler != null) {
            handler.onMenuModeChange(menu);
        }
    }

    @Override
    public final void onServiceDisconnected() {
        // Completes a still-pending connection with response code -1 and a fixed message; a waiter
        // that has already finished is left unchanged.
        CancellableWaiter waiter = (CancellableWaiter) this.value;
        if (waiter.getState() instanceof IncompleteState) {
            BillingOutcomeBuilder result = BillingOutcome.newBuilder();
            result.responseCode = -1;
            result.debugMessage = "Service disconnected during connection attempt";
            waiter.resumeWith(result.build());
        }
    }

    public final void checkValue() {
        ((Delegate) this.value).getClass();
    }

    @Override
    public final Object then(Task task) {
        TokenCall tokenCall = (TokenCall) this.value;
        String str;
        // A failed task does not fail the call: the error is logged and the call goes on with the
        // fixed token "NO_RECAPTCHA".
        if (!task.isSuccessful()) {
            Throwable exception = task.getException();
            NullChecks.checkNotNull(exception);
            Log.e (
                "RecaptchaCallWrapper",
                "Failed to get Recaptcha token, error - "
                        + exception.getMessage()
                        + "\n\n Failing open with a fake token.");

            str = "NO_RECAPTCHA";
        } else {
            str = (String) task.getResult();
        }

        return tokenCall.proceedWith(str);
    }

    @Override
    public final boolean onMenuOpen(MenuModel menu) {
        // Kind 3 forwards only submenus to the presenter's callback and returns false for its own
        // root menu or a missing callback; other kinds tell the window callback and return true.
        switch (this.kind) {
            case 3:
                ActionPresenter presenter = (ActionPresenter) this.value;
            if (menu != presenter.menu) {
                MenuEntry item = ((SubMenuModel) menu).item;
                MenuPresenterCallback callback = presenter.callback;
                return callback != null ? (boolean) callback.onMenuOpen(menu) : false;
            }

            return false;
            default:
                BackCallbackFactory backCallbackFactory = (BackCallbackFactory) this.value;
            Window.Callback callback = backCallbackFactory.window.getCallback();
            if (callback != null) {
                callback.onMenuOpened(108, menu);
            }

            return true;
        }
    }

    public final UploadSession getSession(String str) {
        // A null key throws before the preferences are read; a key with nothing stored gives null,
        // and stored text is parsed by UploadSessions.fromJson.
        str.getClass();
        String string = ((SharedPreferences) this.value).getString(str, null);
        if (string == null) {
            return null;
        }
        return UploadSessions.fromJson(string);
    }

    public final void onQueryFinished(BillingOutcome outcome, List list) {
        ((CompletableResult) this.value).complete(new BillingListResult(Objects.requireNonNull(outcome), Objects.requireNonNull(list)));
    }

    public final void handleUncaughtException(ConfigHolder settings, Thread thread, Throwable th) {
        CrashHandlerCore handler = (CrashHandlerCore) this.value;
        // The handler lock is held across the wait below, so a second crash waits until the first
        // is handled.
        synchronized (handler) {
            String str = "Handling uncaught exception \"" + th + "\" from thread " + thread.getName();

            // Level 3 is Log.DEBUG; the message is written only when that level is enabled for the
            // tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", str, null);
            }

            ThreadChecks.checkBlocking();

            long currentTimeMillis = System.currentTimeMillis();
            // The crash task is handed to a worker and waited on; a timeout and any other failure
            // are logged separately.
            Task task = ((SerialWorker) handler.workers.common)
                    .submit(
                            new CrashTask(handler, currentTimeMillis, th, thread, settings));

            try {
                TaskWaits.awaitResult(task);
            } catch (TimeoutException e) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
            } catch (Exception e2) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e2);
            }
        }
    }

    @Override
    public final void onFailure(String status) {
        ((ResponseSink) this.value)
                .setFailure(StatusErrors.toException(status));
    }

    @Override
    public final String toString() {
        // Kind 10 prints its node set; every other kind uses the default Object text.
        switch (this.kind) {
            case 10:
                return ((NodeDepthSet) this.value).toString();
            default:
                return super.toString();
        }
    }

    public final void saveSession(String str, UploadSession session) throws JSONException {
        str.getClass();
        SharedPreferences sharedPreferences = (SharedPreferences) this.value;
        sharedPreferences.getClass();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // The stored copy is made with the current time passed in, and the JSON below is built
        // from that copy, not from the argument.
        UploadSession updated = UploadSession.copy(session, null, 0L, 0L, 0, System.currentTimeMillis(), 63);
        JSONObject json =
                new JSONObject()
                        .put("fileId", updated.fileId)
                        .put("totalSize", updated.totalSize)
                        .put("sessionUri", updated.sessionUri)
                        .put("sessionCreatedAt", updated.sessionCreatedAt)
                        .put("confirmedOffset", updated.confirmedOffset)
                        .put("errorsWithoutProgress", updated.errorsWithoutProgress)
                        .put("updatedAt", updated.updatedAt);
        String jsonText = json.toString();
        edit.putString(str, jsonText);
        // commit writes to disk before returning, unlike apply.
        edit.commit();
    }

    /**
     * Entries are copied into the kind 9 map one by one: a null value, a String, a boxed value or
     * a boxed array is kept as is; a primitive array such as int[]{1, 2} becomes Integer[]{1, 2}.
     */
    public final void putAll(HashMap hashMap) {
        Iterator<Map.Entry<String, Object>> iter =
                hashMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, Object> next = iter.next();
            String str = next.getKey();
            Object object = next.getValue();
            str.getClass();
            Object stored = object;
            if (object != null) {
                Class clazz = object.getClass();
                ClassRef type = ClassRefs.of(clazz);
                if (!(type.equals(ClassRefs.of(Boolean.TYPE))
                        || type.equals(ClassRefs.of(Byte.TYPE))
                        || type.equals(ClassRefs.of(Integer.TYPE))
                        || type.equals(ClassRefs.of(Long.TYPE))
                        || type.equals(ClassRefs.of(Float.TYPE))
                        || type.equals(ClassRefs.of(Double.TYPE))
                        || type.equals(ClassRefs.of(String.class))
                        || type.equals(ClassRefs.of(Boolean[].class))
                        || type.equals(ClassRefs.of(Byte[].class))
                        || type.equals(ClassRefs.of(Integer[].class))
                        || type.equals(ClassRefs.of(Long[].class))
                        || type.equals(ClassRefs.of(Float[].class))
                        || type.equals(ClassRefs.of(Double[].class))
                        || type.equals(ClassRefs.of(String[].class)))) {
                    // primitive arrays are stored as boxed arrays
                    if (type.equals(ClassRefs.of(boolean[].class))) {
                        boolean[] booleans = (boolean[]) object;
                        Boolean[] boxedBooleans = new Boolean[booleans.length];
                        for (int i = 0; i < boxedBooleans.length; i++) {
                            boxedBooleans[i] = Boolean.valueOf(booleans[i]);
                        }
                        stored = boxedBooleans;
                    } else if (type.equals(ClassRefs.of(byte[].class))) {
                        byte[] bytes = (byte[]) object;
                        Byte[] boxedBytes = new Byte[bytes.length];
                        for (int i = 0; i < boxedBytes.length; i++) {
                            boxedBytes[i] = Byte.valueOf(bytes[i]);
                        }
                        stored = boxedBytes;
                    } else if (type.equals(ClassRefs.of(int[].class))) {
                        int[] ints = (int[]) object;
                        Integer[] boxedInts = new Integer[ints.length];
                        for (int i = 0; i < boxedInts.length; i++) {
                            boxedInts[i] = Integer.valueOf(ints[i]);
                        }
                        stored = boxedInts;
                    } else if (type.equals(ClassRefs.of(long[].class))) {
                        stored = LongArrays.toTypedArray((long[]) object);
                    } else if (!type.equals(ClassRefs.of(float[].class))) {
                        if (type.equals(ClassRefs.of(double[].class))) {
                            double[] doubles = (double[]) object;
                            Double[] boxedDoubles = new Double[doubles.length];
                            for (int i = 0; i < boxedDoubles.length; i++) {
                                boxedDoubles[i] = Double.valueOf(doubles[i]);
                            }
                            stored = boxedDoubles;
                        } else {
                            // Any other type is reported and the method returns at once, so
                            // entries copied before it stay while the rest are dropped; because
                            // the source is a HashMap, which entries got in first is not defined.
                            Failures.reportInvalidType("Key ", str, " has invalid type ", type);
                            return;
                        }
                    } else {
                        float[] floats = (float[]) object;
                        Float[] boxedFloats = new Float[floats.length];
                        for (int i = 0; i < boxedFloats.length; i++) {
                            boxedFloats[i] = Float.valueOf(floats[i]);
                        }
                        stored = boxedFloats;
                    }
                }
            }

            ((LinkedHashMap) this.value)
                    .put(str, stored);
        }
    }

    /**
     * A null key throws; commit removes the entry before returning.
     */
    public final void removeSession(String str) {
        str.getClass();
        SharedPreferences sharedPreferences = (SharedPreferences) this.value;
        sharedPreferences.getClass();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(str);
        edit.commit();
    }

    public final boolean remove(TreeNode node) {
        // Same attachment check as add; the result is whatever the set's remove returns.
        if (!node.isAttached()) {
            Checks.illegalState("DepthSortedSet.remove called on an unattached node");
        }
        return ((NodeDepthSet) this.value).remove(node);
    }

    /**
     * Locks both this wrapper and the kind 2 keyset manager, so the manager's builder is not
     * changed by another holder of its lock while the handle is built.
     */
    public final synchronized KeyHandle getKeysetHandle() throws GeneralSecurityException {
        KeysetManager manager = (KeysetManager) this.value;
        synchronized (manager) {
            return KeyHandle.fromKeyset(
                    (KeysetData) ((KeysetBuilder) manager.builder)
                            .build());
        }
    }
}
