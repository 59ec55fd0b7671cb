package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the print preview of a note. */
public final class PrintLauncher {
    private PrintLauncher() {
    }

    public static void start(Context activity, Uri noteUri) {
        activity.startActivity(new Intent().setClassName(activity, "de.lorleren.android.noteeverything.ui.printing.PrintingActivity").setData(noteUri));
    }
}
