/*
 * Reads the image at the editor's imagePath through the content resolver, turns it a quarter turn,
 * and writes it back over the same uri as a JPEG. After that the note's uri gets an update with no
 * values and the editor reloads the image. Any failure in reading, decoding or writing ends in an
 * error toast.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

import de.lorleren.android.noteeverything.EditPhotoNote;
import de.lorleren.android.noteeverything.R;

/** The photo editor's menu action (kind 1): turns the stored photo a quarter turn clockwise. */
public final class ActionMenuItem extends BaseActionItem {
    public final EditPhotoNote activity;
    public final byte kind;

    public ActionMenuItem(EditPhotoNote activity, byte kind) {
        // Mode 1 together with isViewMode (the editor's readOnly flag) hides the action on a
        // read-only note; pro false leaves it enabled for every user.
        super(1, false);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public int getTitleResId() {
        return R.string.rotate;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_48_menu_rotate;
    }

    @Override
    public int getSummaryResId() {
        return R.string.rotate;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public boolean isViewMode() {
        return activity.readOnly;
    }

    public void invoke() {
        Uri uri = Uri.parse(activity.imagePath);
        try {
            Bitmap photo;
            // The input is closed before the same uri is opened for writing.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                photo = BitmapFactory.decodeStream(in);
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            // The rotation swaps the sides, so a 400x300 photo becomes 300x400; true smooths the
            // result.
            Bitmap turned = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
            // Mode "wt" truncates, so a new JPEG shorter than the old file leaves none of the old
            // bytes behind.
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri, "wt")) {
                turned.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            activity.getContentResolver().update(activity.noteUri, null, null, null);
            activity.loadImage();
        } catch (Exception e) {
            Toast.makeText(activity, R.string.error_write_data, Toast.LENGTH_LONG).show();
        }
    }
}
