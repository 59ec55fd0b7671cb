package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.lorleren.android.noteeverything.speech.RecognitionSelection;

/**
 * List item clicks chosen by kind. Kind 3: the tapped candidate of a RecognitionSelection becomes
 * its result.
 */
public final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    public final Object owner;
    public final byte kind;

    public ResultItemClickListener(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecognitionSelection selection = (RecognitionSelection) owner;
        selection.finishWithResult((String) selection.results.get(position));
    }
}
