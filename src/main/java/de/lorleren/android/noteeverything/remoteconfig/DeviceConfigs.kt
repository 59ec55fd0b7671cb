/*
 * Holds an optional list of device entries and answers whether a given device id appears in it.
 */
package de.lorleren.android.noteeverything.remoteconfig

// Contains the sub-free device list

data class DeviceConfigs(val subFree:List<DeviceId>? = null) {

    fun isSubFree(deviceId:String) : Boolean {
        // A missing list and an empty list both answer false.
        subFree?.let{
            return it.any {subFreeDeviceId -> subFreeDeviceId.deviceId == deviceId}
        }
        return false
    }
}
