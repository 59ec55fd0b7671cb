/*
 * Reads four remote config parameters through RemoteConfigHolder.getInstance(). One boolean is
 * resolved by hand from the handler's activated and default caches, and three JSON strings are
 * decoded with one shared JsonCodec. The device and offer config readers fall back to empty values
 * on a null result or any exception, while the announcement reader returns null. In each method
 * the RemoteConfigHolder argument is only null-checked; the values always come from the singleton.
 */
package de.lorleren.android.noteeverything.remoteconfig;

import java.util.Map;
import java.util.regex.Pattern;

import unnamed.ConfigCache;
import unnamed.ConfigParameterHandler;
import unnamed.EmptyListSingleton;
import unnamed.EmptyMapSingleton;
import unnamed.JsonCodec;
import unnamed.RemoteConfigHolder;
import unnamed.TypeRef;

public final class RemoteConfigExtension_ktKt {
    private static final String BACKUP_ONLY_FILES_IN_USE = "backup_only_files_in_use";
    private static final JsonCodec gson = new JsonCodec();

    /**
     * The value is resolved in this order: the activated value, then the default, then false after
     * logMissingValue. For example, an activated value that matches neither pattern falls through
     * to the default.
     */
    public static final boolean getBackupOnlyFilesInUse(RemoteConfigHolder remoteConfigHolder) {
        remoteConfigHolder.getClass();
        RemoteConfigHolder instance = RemoteConfigHolder.getInstance();
        ConfigParameterHandler handler = instance.parameterHandler;
        Pattern falsePattern = ConfigParameterHandler.FALSE_PATTERN;
        Pattern truePattern = ConfigParameterHandler.TRUE_PATTERN;
        // Activated values take precedence over the defaults
        ConfigCache activatedCache = handler.activatedCache;
        String activatedValue = ConfigParameterHandler.getStringFromCache(activatedCache, BACKUP_ONLY_FILES_IN_USE);
        if (activatedValue != null) {
            if (truePattern.matcher(activatedValue).matches()) {
                // Listeners are notified only when an activated value decides the result, never
                // for a default.
                handler.notifyListeners(BACKUP_ONLY_FILES_IN_USE, activatedCache.getCached());
                return true;
            }
            if (falsePattern.matcher(activatedValue).matches()) {
                handler.notifyListeners(BACKUP_ONLY_FILES_IN_USE, activatedCache.getCached());
                return false;
            }
        }
        String defaultValue = ConfigParameterHandler.getStringFromCache(handler.defaultsCache, BACKUP_ONLY_FILES_IN_USE);
        if (defaultValue != null) {
            if (truePattern.matcher(defaultValue).matches()) {
                return true;
            }
            if (falsePattern.matcher(defaultValue).matches()) {
                return false;
            }
        }
        ConfigParameterHandler.logMissingValue(BACKUP_ONLY_FILES_IN_USE, "Boolean");
        return false;
    }

    public static final DeviceConfigs getDeviceConfigs(RemoteConfigHolder remoteConfigHolder) {
        EmptyListSingleton emptyList = EmptyListSingleton.INSTANCE;
        remoteConfigHolder.getClass();
        try {
            String json = RemoteConfigHolder.getInstance().getString("device_configs");
            JsonCodec codec = gson;
            codec.getClass();
            DeviceConfigs deviceConfigs = (DeviceConfigs) codec.fromJson(json, TypeRef.get(DeviceConfigs.class));
            // A null parse result also yields an empty DeviceConfigs, so callers never get null.
            return deviceConfigs == null ? new DeviceConfigs(emptyList) : deviceConfigs;
        } catch (Exception e) {
            return new DeviceConfigs(emptyList);
        }
    }

    public static final OfferAnnouncement getOfferAnnouncement(RemoteConfigHolder remoteConfigHolder) {
        remoteConfigHolder.getClass();
        // The string is fetched outside the try, so only decoding failures become null here.
        String json = RemoteConfigHolder.getInstance().getString("offer_announcement");
        try {
            JsonCodec codec = gson;
            codec.getClass();
            return (OfferAnnouncement) codec.fromJson(json, TypeRef.get(OfferAnnouncement.class));
        } catch (Exception e) {
            return null;
        }
    }

    public static final Map<String, OfferConfig> getOfferConfigs(RemoteConfigHolder remoteConfigHolder) {
        Map<String, OfferConfig> map = EmptyMapSingleton.INSTANCE;
        remoteConfigHolder.getClass();
        try {
            // The anonymous subclass keeps the generic argument Map<String, ? extends OfferConfig>
            // in its class signature at runtime, so the values are typed as OfferConfig.
            Map parsed = (Map) gson.fromJson(RemoteConfigHolder.getInstance().getString("offer_configs"), TypeRef.get(new TypeRef<Map<String, ? extends OfferConfig>>() {}.getType()));
            return parsed == null ? map : parsed;
        } catch (Exception e) {
            return map;
        }
    }
}
