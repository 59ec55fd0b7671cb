/*
 * Hosts the billing screen and turns purchase events into dialogs or view-model refreshes. Error
 * and pending-purchase handlers act only while a sticky event of their type is present in
 * EventHub, and they remove it before showing the dialog, so each sticky event leads to one
 * dialog. onResume refreshes BillingViewModel and then calls both handlers directly with new event
 * objects. A completed purchase also triggers a refresh. BillingViewModel is fetched with the
 * "androidx.lifecycle.ViewModelProvider.DefaultKey:" prefix plus the class's qualified name.
 */
package de.lorleren.android.noteeverything.ui.billing;

import android.os.Bundle;

import de.lorleren.android.noteeverything.NEActivity;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityRef;
import unnamed.BillingContent;
import unnamed.BillingViewModel;
import unnamed.ClassReference;
import unnamed.ContentSetter;
import unnamed.DialogBuilder;
import unnamed.DialogButtonListener;
import unnamed.DialogParams;
import unnamed.EventHub;
import unnamed.EventRecordBuilder;
import unnamed.EventSubscriber;
import unnamed.KotlinClassLookup;
import unnamed.LogUtils;
import unnamed.ModelCreationExtras;
import unnamed.ModelStore;
import unnamed.PendingPurchaseEvent;
import unnamed.PurchaseCompletedEvent;
import unnamed.PurchaseErrorEvent;
import unnamed.ViewModelFactory;

public final class BillingActivity extends NEActivity {
    public static final int defaultCode = 0;

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    public final void checkForPurchaseError(PurchaseErrorEvent purchaseErrorEvent) {
        purchaseErrorEvent.getClass();
        // The check is made on the sticky event, not the argument, so a direct call from onResume
        // shows a dialog only if an error is still stored.
        if (EventHub.getDefault().getStickyEvent(PurchaseErrorEvent.class) != null) {
            // Removing the sticky event first stops a later onResume or a second delivery from
            // showing the same error again.
            EventHub.getDefault().removeStickyEvent(PurchaseErrorEvent.class);
            DialogBuilder dialogBuilder = new DialogBuilder(this, 0);
            dialogBuilder.setTitle(2131755283);
            // The message comes from the argument, not the sticky event; when onResume calls this
            // method, the argument's message is the empty string.
            String string = getString(2131755287, new Object[]{purchaseErrorEvent.message});
            DialogParams dialogParams = (DialogParams) dialogBuilder.params;
            dialogParams.message = string;
            dialogBuilder.setPositiveButton(2131755698, new DialogButtonListener((byte) 1));
            dialogBuilder.show();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ContentSetter.setContent(this, BillingContent.content);
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    public final void onPurchaseCompleted(PurchaseCompletedEvent purchaseCompletedEvent) {
        purchaseCompletedEvent.getClass();
        // All three ActivityRef objects wrap this activity; each one supplies either the
        // view-model store, the default factory or the creation extras.
        ActivityRef activityRef = new ActivityRef(this, (byte) 0);
        ClassReference classReference = KotlinClassLookup.lookup(BillingViewModel.class);
        ActivityRef activityRef2 = new ActivityRef(this, (byte) 1);
        ActivityRef activityRef3 = new ActivityRef(this, (byte) 2);
        ModelStore viewModelStore = activityRef2.activity.getViewModelStore();
        ViewModelFactory viewModelFactory = activityRef.activity.getDefaultViewModelProviderFactory();
        ModelCreationExtras creationExtras = activityRef3.activity.getDefaultViewModelCreationExtras();
        viewModelStore.getClass();
        viewModelFactory.getClass();
        creationExtras.getClass();
        // The store, factory and extras match those used in onResume, and so does the key below,
        // so both methods ask the same store for the same entry.
        EventRecordBuilder eventRecordBuilder = new EventRecordBuilder(viewModelStore, viewModelFactory, creationExtras);
        String qualifiedName = classReference.getQualifiedName();
        // qualifiedName is null for local and anonymous classes. In that case no refresh happens
        // and LogUtils.fail runs instead.
        if (qualifiedName != null) {
            ((BillingViewModel) eventRecordBuilder.getViewModel(classReference, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName))).refresh();
            return;
        }
        LogUtils.fail("Local and anonymous classes can not be ViewModels");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This is the same lookup as in onPurchaseCompleted, built directly from this activity's
        // getters.
        ClassReference classReference = KotlinClassLookup.lookup(BillingViewModel.class);
        ModelStore viewModelStore = getViewModelStore();
        ViewModelFactory viewModelFactory = getDefaultViewModelProviderFactory();
        ModelCreationExtras creationExtras = getDefaultViewModelCreationExtras();
        viewModelStore.getClass();
        viewModelFactory.getClass();
        creationExtras.getClass();
        EventRecordBuilder eventRecordBuilder = new EventRecordBuilder(viewModelStore, viewModelFactory, creationExtras);
        String qualifiedName = classReference.getQualifiedName();
        if (qualifiedName != null) {
            ((BillingViewModel) eventRecordBuilder.getViewModel(classReference, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName))).refresh();
            // Show dialogs for sticky events posted while the activity was paused
            checkForPurchaseError(new PurchaseErrorEvent(""));
            // The error check runs first, so if both sticky events are stored, both dialogs are
            // requested in that order.
            onShowPendingPurchaseInfo(new PendingPurchaseEvent());
            return;
        }
        LogUtils.fail("Local and anonymous classes can not be ViewModels");
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    public final void onShowPendingPurchaseInfo(PendingPurchaseEvent pendingPurchaseEvent) {
        pendingPurchaseEvent.getClass();
        // As with errors, the stored sticky event decides whether the dialog is shown, not the
        // event that was passed in.
        if (EventHub.getDefault().getStickyEvent(PendingPurchaseEvent.class) != null) {
            EventHub.getDefault().removeStickyEvent(PendingPurchaseEvent.class);
            DialogBuilder dialogBuilder = new DialogBuilder(this, 0);
            dialogBuilder.setTitle(2131755717);
            dialogBuilder.setMessage(2131755716);
            dialogBuilder.setPositiveButton(2131755698, new DialogButtonListener((byte) 2));
            dialogBuilder.show();
        }
    }
}
