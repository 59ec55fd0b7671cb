package de.lorleren.android.noteeverything.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import de.lorleren.android.noteeverything.R
import unnamed.AppLogger
import unnamed.DeviceIds
import unnamed.LogoutEvent
import unnamed.PreferenceNames
import unnamed.PreferencesHelper
import unnamed.SyncTracker
import unnamed.ae1
import unnamed.n71
import unnamed.ww6
import kotlinx.coroutines.tasks.await
import java.io.IOException
import java.time.Instant

class FirestoreDeviceUpdateWorker(context: Context, parameters: WorkerParameters) : BaseWorker(context, parameters) {
    override val enabled: Boolean = true
    override fun isSilent(): Boolean {
        return enabled
    }

    init {
        title = getStringRes(R.string.firestore_device_update_title_default)
        updateNotification()
    }

    override suspend fun performWork(): Result {
        try {
            val sp = applicationContext.getSharedPreferences(PreferenceNames.preferencesName(applicationContext), Context.MODE_PRIVATE)
            val removeFromDb = inputData.getBoolean("logout", false)

            val auth = FirebaseAuth.getInstance()
            val user = auth.currentUser
            // With no signed-in user there is nothing to write or delete, so this counts as
            // success and is not retried.
            if (user == null) {
                return Result.success()
            }
            val statusActive = sp.getBoolean("nepush_active", false)
            val pushActive = PreferencesHelper.isPushEnabled(PreferencesHelper(applicationContext).prefs)

            val db = FirebaseFirestore.getInstance()
            val deviceDoc = db.a()
                .document(user.uid)
                .collection("apps")
                .document("nepush")
                .collection("devices")
                .document(DeviceIds.uniqueDeviceId)

            // The device document is written only when both push flags are on and this is not a
            // logout; every other combination deletes it.
            if (statusActive && pushActive && removeFromDb == false) {
                try {
                    // fill note-everything user data; a failure is only logged
                    db.a()
                        .document(user.uid)
                        .set(
                            hashMapOf("email" to user.email,
                        "displayName" to user.displayName)).await()
                } catch (exc:Exception) { AppLogger.logger.e(exc) }

                val token = FirebaseMessaging.getInstance().token.await()
                val nickname = sp.getString("firebase_device_nickname", null)
                val deviceInfo = hashMapOf(
                    "id" to DeviceIds.uniqueDeviceId,
                    "pushId" to token,
                    "name" to DeviceIds.humanDeviceId,
                    "nickname" to (nickname ?: ""),
                    "lastUpdate" to Instant.now().toString()
                )
                // set replaces the whole document, so fields from an earlier write do not survive;
                // lastUpdate is ISO-8601 UTC text.
                deviceDoc.set(deviceInfo).await()
            } else {
                try {
                    // A failed delete is only logged, so a logout still goes on to sign out.
                    deviceDoc.delete().await()
                } catch (exc: Exception) { AppLogger.logger.e(exc) }
                // Sign-out comes after the delete, so the delete still runs as the signed-in user.
                if (removeFromDb == true) {
                    // Log out: sign out of Firebase and the sign-in client, then notify listeners
                    auth.signOut()
                    ww6.b(applicationContext, ae1.a).f()
                    n71.b().f(LogoutEvent())
                }
            }

            // Reached only when no exception escaped above.
            SyncTracker.instance.finish(applicationContext)
            return Result.success()
        } catch (exc: IOException) {
            AppLogger.logger.e(exc)
            return Result.retry()
        } catch (exc: Exception) {
            AppLogger.logger.e(exc)
            return Result.failure()
        }
    }
}
