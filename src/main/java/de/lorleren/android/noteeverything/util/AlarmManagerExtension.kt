@file:JvmName("AlarmManagerExtensionKt")

package de.lorleren.android.noteeverything.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.os.Build

/**
 * Sets a wall-clock alarm that wakes the device at [time]; exact where the app may set exact
 * alarms (Android 12 asks the user for it), inexact otherwise.
 */
fun AlarmManager.scheduleExactAlarmCompat(time: Long, operation: PendingIntent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !canScheduleExactAlarms()) {
        setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation)
    } else {
        setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation)
    }
}
