/*
 * Blocks on the future to report whether the first work under a unique name is enqueued or
 * running.
 */
package de.lorleren.android.noteeverything.worker

import androidx.work.WorkInfo
import androidx.work.WorkManager

fun WorkManager.isUniquePeriodicWorkScheduled(tag: String): Boolean {
    val workInfos = this.getWorkInfosForUniqueWork(tag).get()

    return workInfos.firstOrNull()?.state == WorkInfo.State.ENQUEUED
            || workInfos.firstOrNull()?.state == WorkInfo.State.RUNNING
}
