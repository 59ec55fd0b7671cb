/*
 * Any click first sets cancelled on a running import thread; then kind 0 closes MassImport, while
 * kind 1 starts a new ProgressHolder only when none was running, so a second click stops.
 */
package unnamed;

import android.view.View;

import de.lorleren.android.noteeverything.MassImport;

/** MassImport's buttons: kind 0 cancels (a running import stops) and closes, kind 1 starts or stops the import. */
public final class ImportButtonListener implements View.OnClickListener {
    public final MassImport activity;
    public final byte kind;

    public ImportButtonListener(MassImport activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        MassImport a = activity;
        // isAlive is false once a thread has ended, so a finished import can start again.
        boolean running = a.importTask != null && a.importTask.isAlive();
        if (running) {
            a.importTask.cancelled = true;
        }
        if (kind == 0) {
            a.finish();
        } else if (!running) {
            a.startButton.setTag(Boolean.TRUE);
            a.importTask = new ProgressHolder(a);
            a.importTask.start();
        }
    }
}
