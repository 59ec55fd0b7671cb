package de.lorleren.android.noteeverything.util;

/**
 * The device's ids, read or made once per install by CoreUtils.initDeviceIds: a random unique id
 * (analytics user id, shown in About and in support mails) and a readable id from the model name
 * (backup file prefix). Null until initDeviceIds ran. unnamed.DeviceIds is the same class under
 * the name the older files use.
 */
public class DeviceId {
    public static String uniqueDeviceId;
    public static String humanDeviceId;

    public static String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    public static String getHumanDeviceId() {
        return humanDeviceId;
    }
}
