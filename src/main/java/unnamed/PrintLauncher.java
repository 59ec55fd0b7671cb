/*
 * Passes a note's URI and a context to PrintingActivity's companion, which opens the print
 * preview; nothing is stored.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import de.lorleren.android.noteeverything.ui.printing.PrintingActivity;

/** Opens the print preview of a note. */
public final class PrintLauncher {
    /**
     * The private constructor keeps this a static-only holder.
     */
    private PrintLauncher() {
    }

    public static void start(Context activity, Uri noteUri) {
        PrintingActivity.Companion.showPrintPreview(activity, noteUri);
    }
}
