package unnamed;

/**
 * The device's ids, read or made once per install by CoreUtils.initDeviceIds: a random unique id
 * (analytics user id, shown in About) and a readable id from the model name (backup file prefix).
 * Null until initDeviceIds ran.
 */
public final class DeviceIds {
    public static String uniqueDeviceId;
    public static String humanDeviceId;
}
