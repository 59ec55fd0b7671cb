/*
 * Shows a long note-not-found toast and closes at once, with no layout of its own.
 */
package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class NotExistingNote extends Activity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Toast.makeText(this, R.string.error_note_not_found, 1).show();
        finish();
    }
}
