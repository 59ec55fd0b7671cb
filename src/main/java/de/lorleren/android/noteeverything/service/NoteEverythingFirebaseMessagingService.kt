/*
 * Turns Firebase Cloud Messaging callbacks into scheduled background work: each new token enqueues
 * a device update, and a "nepush" data message logs an analytics event and enqueues a download.
 */
package de.lorleren.android.noteeverything.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.worker.FirestoreDeviceUpdateWorker
import de.lorleren.android.noteeverything.worker.FirestoreDownloadWorker

class NoteEverythingFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        FirestoreDeviceUpdateWorker.enqueue(applicationContext)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        if (remoteMessage.data.isNotEmpty()) {
        }
        // Messages without an "action" key, or with any other action value, fall through and do
        // nothing.
        remoteMessage.data["action"]?.let { action ->
            if (action == "nepush") {
                AnalyticsHelper.getInstance().logNePushReceived()
                FirestoreDownloadWorker.enqueue(applicationContext)
            }
        }
    }
}
