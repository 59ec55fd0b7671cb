package unnamed;

import de.lorleren.android.noteeverything.util.DeviceId;

/** The device's ids (util.DeviceId) under the name the older files use. */
public final class DeviceIds extends DeviceId {
}
