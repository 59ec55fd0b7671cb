package unnamed;

import android.net.Uri;

/**
 * Content URIs as the provider's writes take them.
 */
public abstract class NoteUris {

    /**
     * The URI an insert goes to: the table's own URI, to which the provider appends the new row's
     * id in its answer.
     */
    public static Uri getInsertUri(Uri tableUri) {
        return tableUri;
    }
}
