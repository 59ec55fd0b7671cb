package de.lorleren.android.noteeverything.provider;

import android.net.Uri;

/** Note URIs with the provider's query parameters. */
public final class ProviderHelper {
    private ProviderHelper() {
    }

    /** The note's URI with direct_delete set: the provider deletes it at once, not to the trash. */
    public static Uri addDirectDeleteParameter(Uri noteUri) {
        return noteUri.buildUpon().appendQueryParameter("direct_delete", "true").build();
    }

    /** The note's URI with preserve_maintenance_fields set: an update keeps its dates and sync state. */
    public static Uri addPreserveMaintenanceFieldsParameter(Uri noteUri) {
        return noteUri.buildUpon().appendQueryParameter("preserve_maintenance_fields", "true").build();
    }
}
