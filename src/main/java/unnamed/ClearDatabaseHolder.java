package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import de.lorleren.android.noteeverything.EditPhotoNote;
import de.lorleren.android.noteeverything.EditVideoNote;
import de.lorleren.android.noteeverything.R;

/**
 * Click listeners of the media editors. Kind 3: the photo opens in an image viewer; kind 4: the
 * video opens in a player.
 */
public final class ClearDatabaseHolder implements View.OnClickListener {
    public final Object owner;
    public final byte kind;

    public ClearDatabaseHolder(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) owner;
        String path = kind == 3 ? ((EditPhotoNote) owner).imagePath : ((EditVideoNote) owner).videoPath;
        if (path == null) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(path), kind == 3 ? "image/*" : "video/*");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error_read_data, Toast.LENGTH_LONG).show();
        }
    }
}
