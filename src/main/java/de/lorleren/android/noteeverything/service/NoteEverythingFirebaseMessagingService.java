/*
 * Handles incoming push messages and a string callback for the app. A message whose "action" data
 * equals "nepush" is tracked as the "nepush_received" analytics event. It also enqueues a one-time
 * FirestoreDownloadWorker request that requires a connected network. Other messages do nothing.
 * The string passed to d is only null-checked before PushRegistrar.register runs with the
 * application context.
 */
package de.lorleren.android.noteeverything.service;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

import de.lorleren.android.noteeverything.worker.FirestoreDownloadWorker;

import java.util.LinkedHashSet;
import java.util.Set;

import unnamed.Analytics;
import unnamed.ListCopier;
import unnamed.NetworkConfig;
import unnamed.NetworkRequirement;
import unnamed.OneTimeWorkRequestBuilder;
import unnamed.PushMessage;
import unnamed.PushRegistrar;
import unnamed.SingleWorkRequest;
import unnamed.StringUtils;
import unnamed.WorkConstraints;
import unnamed.WorkManagerHelper;
import unnamed.WorkRequestBuilder;

public final class NoteEverythingFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void c(PushMessage message) {
        message.getData().isEmpty();
        if (StringUtils.areEqual(message.getData().get("action"), "nepush")) {
            Analytics analytics = Analytics.instance;
            analytics.tracker.track(null, "nepush_received");
            Context applicationContext = getApplicationContext();
            applicationContext.getClass();
            // Download from Firestore once a network connection is available
            WorkRequestBuilder oneTimeWorkRequestBuilder = new OneTimeWorkRequestBuilder(FirestoreDownloadWorker.class);
            Object networkConfigCompanion = NetworkConfig.Companion;
            LinkedHashSet triggers = new LinkedHashSet<>();
            NetworkConfig networkConfig = new NetworkConfig(null);
            Set triggerSet = ListCopier.toSet(triggers);
            Object constraintsCompanion = WorkConstraints.Companion;
            // Only the network requirement is set here. The four false flags and the two -1L
            // values are passed as they are, and the trigger set is empty.
            WorkConstraints constraints = new WorkConstraints(networkConfig, NetworkRequirement.CONNECTED, false, false, false, false, -1L, -1L, triggerSet);
            // The constraints must be on the work spec before build(), so that the built request
            // carries them.
            oneTimeWorkRequestBuilder.workSpec.constraints = constraints;
            // The request is enqueued under the fixed name "FirestoreDownload"; enqueueUnique
            // decides what happens when work with that name already exists.
            WorkManagerHelper.getInstance(applicationContext).enqueueUnique("FirestoreDownload", (SingleWorkRequest) oneTimeWorkRequestBuilder.build());
        }
    }

    @Override
    public final void d(String str) {
        str.getClass();
        Context applicationContext = getApplicationContext();
        applicationContext.getClass();
        PushRegistrar.register(applicationContext, false);
    }
}
