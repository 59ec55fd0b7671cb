/*
 * Adds readers to RemoteConfigHolder that fetch keys from RemoteConfigHolder.getInstance() and
 * parse JSON with one shared Gson instance. Exceptions inside the try blocks are swallowed,
 * yielding an empty map, null, or an empty DeviceConfigs.
 */
@file:JvmName("RemoteConfigExtension_ktKt")

package de.lorleren.android.noteeverything.remoteconfig

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import unnamed.RemoteConfigHolder

/**
 * Reads the default RemoteConfigHolder instance, not the receiver.
 */
fun RemoteConfigHolder.getBackupOnlyFilesInUse(): Boolean {
    return RemoteConfigHolder.getInstance().getBoolean("backup_only_files_in_use")
}

fun RemoteConfigHolder.getOfferConfigs(): Map<String, OfferConfig> {
    return try {
        val remoteString = RemoteConfigHolder.getInstance().getString("offer_configs")
        // The anonymous TypeToken subclass keeps the generic Map type at runtime, so Gson builds
        // OfferConfig values rather than plain maps.
        val type: Type = object : TypeToken<Map<String, OfferConfig?>?>() {}.type
        gson.fromJson(remoteString, type) ?: mapOf()
    } catch (e: Exception) {
        mapOf()
    }
}

fun RemoteConfigHolder.getOfferAnnouncement(): OfferAnnouncement? {
    val remoteString = RemoteConfigHolder.getInstance().getString("offer_announcement")
    return try {
        gson.fromJson(remoteString, OfferAnnouncement::class.java)
    } catch (e: Exception) {
        null
    }
}

fun RemoteConfigHolder.getDeviceConfigs(): DeviceConfigs {
    return try {
        val remoteString = RemoteConfigHolder.getInstance().getString("device_configs")
        gson.fromJson(remoteString, DeviceConfigs::class.java) ?: DeviceConfigs(listOf())
    } catch (e: Exception) {
        DeviceConfigs(listOf())
    }
}

private val gson = Gson()

private const val BACKUP_ONLY_FILES_IN_USE = "backup_only_files_in_use"
