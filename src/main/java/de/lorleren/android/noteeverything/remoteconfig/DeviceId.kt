/*
 * Pairs a device id with a free-text description.
 */
package de.lorleren.android.noteeverything.remoteconfig

data class DeviceId(val deviceId:String, val description:String)
