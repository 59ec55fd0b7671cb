package unnamed;

import android.view.View;

import de.lorleren.android.noteeverything.speech.RecognitionSelection;

/**
 * Click listeners chosen by kind. Kind 10: RecognitionSelection's action button cancels (or first
 * offers the other candidates).
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final Object owner;
    public final byte kind;

    public ClickDispatcher(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ((RecognitionSelection) owner).cancel(v);
    }
}
