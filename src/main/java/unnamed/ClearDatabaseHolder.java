package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import de.lorleren.android.noteeverything.EditPhotoNote;
import de.lorleren.android.noteeverything.R;

/** Click listeners of the media editors. Kind 3: the photo opens in an image viewer. */
public final class ClearDatabaseHolder implements View.OnClickListener {
    public final Object owner;
    public final byte kind;

    public ClearDatabaseHolder(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        EditPhotoNote photo = (EditPhotoNote) owner;
        if (photo.imagePath == null) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(photo.imagePath), "image/*");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            photo.startActivity(view);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(photo, R.string.error_read_data, Toast.LENGTH_LONG).show();
        }
    }
}
