/*
 * Keeps this device's record under the signed-in user's Firestore tree in step with whether push
 * is active on it. A one-time request and a daily periodic unique work both run doTheWork; only
 * the one-time request can carry the logout flag. When the stored active flag and a subscription
 * both hold and this is not a logout, it writes the user's profile and then the device's token,
 * names and timestamp. Otherwise it deletes the device document, and on logout it also signs out
 * and posts an account-changed event. An IOException asks WorkManager to retry, and any other
 * exception ends the work as failed.
 */
package de.lorleren.android.noteeverything.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.events.FirebaseAccountChanged
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.util.FirebaseHelper
import org.greenrobot.eventbus.EventBus
import unnamed.AppLogger
import unnamed.DeviceIds
import unnamed.PreferenceNames
import unnamed.PreferencesHelper
import kotlinx.coroutines.tasks.await
import java.io.IOException
import java.time.Instant
import java.util.concurrent.TimeUnit

class FirestoreDeviceUpdateWorker(context: Context, parameters: WorkerParameters) : BaseWorker(context, parameters) {
    override val showNotification = false
    override val cancelNotificationAfterWork = true

    init {
        title = getString(R.string.firestore_device_update_title_default)
        updateNotification()
    }

    override suspend fun doTheWork(): Result {
        try {
            val sp = applicationContext.getSharedPreferences(PreferenceNames.getPreferencesName(applicationContext), Context.MODE_PRIVATE)
            // Periodic runs carry no input data, so the default false applies and they never log
            // out.
            val removeFromDb = inputData.getBoolean("logout", false)

            val auth = FirebaseAuth.getInstance()
            val user = auth.currentUser
            // Without a signed-in user there is no path to write or delete, so the run ends as
            // success and is not retried.
            if (user == null) {
                return Result.success()
            }
            val statusActive = sp.getBoolean("nepush_active", false)
            val pushActive = PreferencesHelper.hasSubscription(PreferencesHelper(applicationContext).preferences)

            val db = FirebaseFirestore.getInstance()
            // The path is users/{uid}/apps/nepush/devices/{uniqueDeviceId}, one document per
            // device per user, so repeated runs overwrite the same record rather than adding new
            // ones.
            val deviceDoc = db.collection("users")
                .document(user.uid)
                .collection("apps")
                .document("nepush")
                .collection("devices")
                .document(DeviceIds.uniqueDeviceId)

            if (statusActive && pushActive && removeFromDb == false) {
                try {
                    // fill note-everything user data; a failure is only logged
                    db.collection("users")
                        .document(user.uid)
                        .set(
                            hashMapOf("email" to user.email,
                        "displayName" to user.displayName)).await()
                } catch (exc:Exception) { AppLogger.instance.error(exc) }

                // If the token fetch fails, the device write is skipped and the outer catch blocks
                // decide between retry and failure.
                val token = FirebaseMessaging.getInstance().token.await()
                val nickname = sp.getString("firebase_device_nickname", null)
                // A missing nickname is stored as an empty string, and lastUpdate is the ISO-8601
                // text of the current instant.
                val deviceInfo = hashMapOf(
                    "id" to DeviceIds.uniqueDeviceId,
                    "pushId" to token,
                    "name" to DeviceIds.humanDeviceId,
                    "nickname" to (nickname ?: ""),
                    "lastUpdate" to Instant.now().toString()
                )
                // set replaces the whole document, so any field not in this map is dropped.
                deviceDoc.set(deviceInfo).await()
            } else {
                try {
                    // A failed delete is only logged, so a logout still goes on to sign out.
                    deviceDoc.delete().await()
                } catch (exc: Exception) { AppLogger.instance.error(exc) }
                if (removeFromDb == true) {
                    // Log out: sign out of Firebase and the sign-in client, then notify listeners
                    auth.signOut()
                    // Firebase auth and the Google sign-in client hold separate sessions, so both
                    // are signed out.
                    GoogleSignIn.getClient(applicationContext, FirebaseHelper.getGoogleSignInOptions()).signOut()
                    EventBus.getDefault().post(FirebaseAccountChanged())
                }
            }

            // This runs after either branch, once the write or delete has been attempted.
            AnalyticsHelper.getInstance().setIsNePushActive(applicationContext)
            return Result.success()
        } catch (exc: IOException) {
            AppLogger.instance.error(exc)
            // Retry lets WorkManager run the work again later. Other exceptions return failure and
            // are not retried.
            return Result.retry()
        } catch (exc: Exception) {
            AppLogger.instance.error(exc)
            return Result.failure()
        }
    }

    companion object {
        const val AUTO_WORK_NAME = "FirestoreDeviceUpdateAuto"

        /**
         * Writes this device's record once a network is connected; with logout true it removes the
         * record and signs out instead.
         */
        fun enqueue(context: Context, logout: Boolean = false) {
            // This is not unique work, so each call queues another run.
            val request = OneTimeWorkRequestBuilder<FirestoreDeviceUpdateWorker>()
                .setInputData(workDataOf("logout" to logout))
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            WorkManager.getInstance(context).enqueue(request.build())
        }

        /**
         * Active schedules the daily update, first run a day from now, unless it is scheduled
         * already; inactive cancels it.
         */
        fun updateAutomaticDeviceUpdate(context: Context, active: Boolean) {
            val workManager = WorkManager.getInstance(context)
            val scheduled = workManager.isUniquePeriodicWorkScheduled(AUTO_WORK_NAME)
            if (active) {
                if (!scheduled) {
                    // The work repeats every day after a one-day initial delay. Scheduling it
                    // today means the first run comes tomorrow, then roughly every 24 hours.
                    val request = PeriodicWorkRequestBuilder<FirestoreDeviceUpdateWorker>(1, TimeUnit.DAYS)
                        .addTag(AUTO_WORK_NAME)
                        .setInitialDelay(1, TimeUnit.DAYS)
                    // With KEEP, an existing schedule under this name would stay unchanged even
                    // without the check above.
                    workManager.enqueueUniquePeriodicWork(AUTO_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request.build())
                }
            } else if (scheduled) {
                workManager.cancelUniqueWork(AUTO_WORK_NAME)
            }
        }
    }
}
