/*
 * Edits a painting note, a PNG image bound to a provider row through its "data_uri" column, drawn
 * on a PaintingView. processIntent runs first: on insert it creates the row and a destination
 * file, then rewrites the intent as an edit of the new note. onCursorLoaded decodes the stored
 * image, or makes a blank display-sized canvas, and passes it through setPaintingBitmap. That
 * method turns it to match the screen orientation and keeps a mutable backup copy. onBeforeSave
 * writes the canvas back as PNG only when the view reports a change. Pen color, pen width and
 * eraser width persist in default shared preferences.
 */
package de.lorleren.android.noteeverything;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.view.PaintingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import unnamed.ChecklistUtils;
import unnamed.ColorPickListener;
import unnamed.MenuAction;
import unnamed.NotesProviderContract;
import unnamed.PaintNoteClickListener;
import de.lorleren.android.noteeverything.util.FileUtil;
import unnamed.UndoableChangeListener;

/**
 * A painting editing activity.
 */
public class EditPaintNote extends EditTextNote implements ColorPickListener,
    UndoableChangeListener {
  public static final int DEFAULT_MODE = 0;

  public TextView titleView2;

  public PaintingView paintingView;
  public TextView modeLabel;
  public ColorView colorView;

  public View controlsView;

  /**
   * Mutable copy of a bitmap given to setPaintingBitmap; onNoteLoaded puts it back into the view,
   * and onBeforeSave recycles it and sets it to null.
   */
  public Bitmap backupBitmap;

  /**
   * Saved under "fullscreen_mode" in onSaveInstanceState and read back in onCreate, so full-screen
   * mode survives recreation.
   */
  public boolean fullscreen;

  /**
   * Set only by an insert in processIntent; consumed by the next setPaintingBitmap call, which
   * marks the new painting as changed.
   */
  public boolean insertPending = false;

  // Menu
  public final MenuAction deleteAction2 = new MenuAction(this, (byte) 0);

  public final MenuAction moveAction2 = new MenuAction(this);

  public final MenuAction eraserAction = new MenuAction(this, (byte) 2);

  public final MenuAction colorAction = new MenuAction(this, (byte) 3);

  public final MenuAction undoAction2 = new MenuAction(this, (byte) 4);

  public final MenuAction clearAction = new MenuAction(this, (byte) 5);

  @Override
  public final int getLayoutResId() {
    return R.layout.edit_paint;
  }

  @Override
  public final void onNoteLoaded() {
    // After onBeforeSave the view has no bitmap, so the backup is what brings the drawing back
    // when the note is shown again.
    if (backupBitmap != null) {
      paintingView.setBitmap(backupBitmap);
    }
  }

  @Override
  public final void onBeforeSave() {
    // The file is written only when the view reports edits, a cursor row exists and the row has a
    // data URI; otherwise nothing is written.
    if (paintingView.changed && (noteCursor != null)
        && noteCursor.moveToFirst()) {
      String dataUri = noteCursor.getString(noteCursor
          .getColumnIndex("data_uri"));

      if (dataUri != null) {
        try {
          // write to the data file
          try (final ParcelFileDescriptor pfd = getContentResolver()
              .openFileDescriptor(Uri.parse(dataUri), "w");

              final FileOutputStream os = new FileOutputStream(pfd.getFileDescriptor())) {
            // Quality 100 is ignored for PNG, which is lossless; the image is written through the
            // provider's "w" descriptor, and both streams close when the try ends.
            paintingView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
          }

          // An update with no values is sent on the note URI once the file is written.
          getContentResolver().update(noteUri, null, null, null);
        } catch (Exception e) {
          Toast.makeText(this, R.string.error_write_data, Toast.LENGTH_LONG)
              .show();
          e.printStackTrace();
        }
      }
    }

    // The backup is released and the view detached whether or not the write succeeded, so the
    // bitmaps are freed before the note is left.
    if (backupBitmap != null) {
      backupBitmap.recycle();
    }
    backupBitmap = null;
    paintingView.setBitmap(null);
  }

  @Override
  public final void onCursorLoaded(Cursor firstRow) {
    String title = noteCursor.getString(noteCursor
        .getColumnIndex("title"));

    // Only edit mode reads an existing image; insert mode, and edit mode when the image fails to
    // load, fall through to the blank canvas below.
    if (launchMode == 0) {
      titleView2.setText(getText(R.string.title_label) + " " + title);

      // setup the image path
      String imagePath = noteCursor.getString(noteCursor
          .getColumnIndex("data_uri"));
      if (imagePath != null) {
        try {
          final Uri dataUri = Uri.parse(imagePath);
          final ParcelFileDescriptor pfd = getContentResolver()
              .openFileDescriptor(dataUri, "r");

          Bitmap photoBmp = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
          pfd.close();
          if (photoBmp == null) {
            // A null result from decoding is turned into an exception so an unreadable file takes
            // the same toast-and-fallback path as a missing one.
            throw new FileNotFoundException("Image file corrupted");
          }
          setPaintingBitmap(photoBmp);
          return;
        } catch (Exception e) {
          Toast.makeText(this, R.string.error_read_data, Toast.LENGTH_LONG)
              .show();
        }
      }
    }

    // The blank canvas uses the display's width and height, e.g. 1080×1920, in ARGB_8888 so erased
    // pixels can be transparent.
    Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE))
        .getDefaultDisplay();
    Bitmap bmp = Bitmap.createBitmap(disp.getWidth(), disp.getHeight(),
        Bitmap.Config.ARGB_8888);
    setPaintingBitmap(bmp);
    titleView2.setText(getText(R.string.new_painting) + " " + title);
    // From here on the activity is in edit mode, even after an insert.
    launchMode = 0;
  }

  @Override
  public final boolean processIntent(Intent intent, String action) {
    if (Intent.ACTION_EDIT.equals(action)) {
      launchMode = 0;
      noteUri = intent.getData();
      return true;
    } else if (Intent.ACTION_INSERT.equals(action)) {
      launchMode = 1;

      ContentValues values = new ContentValues();
      // Type 2 is the painting type, the same number passed to logNoteCreated and
      // FileUtil.getAppDataDir below.
      values.put("type", Integer.valueOf(2));
      values.put("folder", getFolderName(intent));
      noteUri = getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);

      if (noteUri != null) {
        AnalyticsHelper.getInstance().logNoteCreated(2);
      } else {
        // No row was created, so there is nothing to edit and the activity closes.
        finish();
        return false;
      }

      // Create destination file
      try {
        File dataDir = FileUtil.getAppDataDir(this, 2, true);
        final File dataFile = new File(dataDir, "painting"
            + noteUri.getPathSegments().get(1) + ".png");
        Uri dataUri = null;
        if (!dataFile.exists()) {
          dataUri = FileProvider.getUriForFile(this,
              "de.lorleren.android.noteeverything.files", dataFile);
        } else {
          // file exists
          File newFile = File.createTempFile("painting", ".png", dataDir);
          dataUri = FileProvider.getUriForFile(this,
              "de.lorleren.android.noteeverything.files", newFile);
        }
        values.clear();
        values.put("data_uri", dataUri.toString());
        getContentResolver().update(noteUri, values, null, null);
      } catch (Exception e) {
        Toast.makeText(this, R.string.error_create_file, Toast.LENGTH_LONG)
            .show();
        // If no file or data URI could be set up, the row just inserted is deleted, so no painting
        // row is left without an image.
        getContentResolver().delete(noteUri, null, null);
        finish();
        return false;
      }

      // Turning the intent into ACTION_EDIT on the new note means a recreated activity opens this
      // note instead of inserting another.
      intent.setAction(Intent.ACTION_EDIT);
      intent.setData(noteUri);
      setIntent(intent);

      // the first bitmap set after the insert is marked as changed
      insertPending = true;
      readOnly = false;
      return true;
    } else {
      finish();
      return false;
    }
  }

  @Override
  public final void enableEditing() {
    super.enableEditing();

    if (paintingView != null) {
      // The null check is needed because this can run before initViews has found the view.
      paintingView.setReadOnly(false);
    }
  }

  @Override
  public final void enableReadOnly() {
    super.enableReadOnly();
    paintingView.setReadOnly(true);
  }

  @Override
  public final void showFindPanel(String uri) {
    // disabled
  }

  /**
   * Called from onCreate and again from onConfigurationChanged. It resets pen color and stroke
   * width from preferences, so callers must reapply any eraser state themselves.
   */
  public final void initViews() {
    paintingView = (PaintingView) findViewById(R.id.paintingView);
    controlsView = findViewById(R.id.paint_controls);
    titleView2 = (TextView) findViewById(R.id.paint_title);
    modeLabel = (TextView) findViewById(R.id.text_label);
    colorView = (ColorView) findViewById(R.id.paint_color_view);

    // The label is set from the current xfermode: null means pen mode.
    updateModeLabel();

    // setup paint parameters from default preferences
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    final int defPaintColor = prefs.getInt("paint_color", Color.BLACK);
    paintingView.setColor(defPaintColor);
    colorView.setColor(paintingView.getColor());
    paintingView.setStrokeWidth(prefs.getFloat(
        "paint_stroke_width",
        12.0F));

    paintingView.setOnUndoableChangeListener(this);

    // Reapplies the remembered fullscreen state to the window and controls.
    setFullscreen(fullscreen);
  }

  public final void updateStrokeWidth(final float width) {
    paintingView.setStrokeWidth(width);
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
        this).edit();
    // A null xfermode means pen mode, so the width goes to the pen key; otherwise it goes to the
    // eraser key, and each mode keeps its own width.
    if (paintingView.paint.getXfermode() == null) {
      editor.putFloat("paint_stroke_width", width);
    } else {
      editor.putFloat("eraser_stroke_width", width);
    }
    editor.commit();
  }

  public final void setFullscreen(boolean on) {
    if (on) {
      // Focus is moved off the title editor before the controls are hidden.
      if (titleEditor.hasFocus()) {
        focusView.requestFocus();
      }
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      controlsView.setVisibility(View.GONE);
      fullscreen = true;
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      fullscreen = false;
    }
  }

  public final void setPaintingBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return;
    }

    boolean landscape;
    boolean landscapeBmp;
    boolean backup;

    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
        .getDefaultDisplay();
    // Integer division makes any ratio of at least one count as landscape: 1920/1080 is 1, so
    // landscape; 1080/1920 is 0, so portrait; a square screen also counts as landscape.
    landscape = (display.getWidth() / display.getHeight()) > 0;
    landscapeBmp = (bitmap.getWidth() / bitmap.getHeight()) > 0;

    if (landscape == landscapeBmp) {
      // A mutable bitmap of the right orientation is used as is; an immutable one, such as a
      // decoded file, is copied so it can be drawn on.
      if (bitmap.isMutable()) {
        backup = false;
      } else {
        bitmap = bitmap.copy(bitmap.getConfig(), true);
        backup = true;
      }
    } else {
      Matrix matrix = new Matrix();

      // A landscape image on a portrait screen turns 90 degrees, and a portrait image on a
      // landscape screen turns −90, so it fills the screen.
      if (landscapeBmp) {
        matrix.setRotate(90);
      } else {
        matrix.setRotate(-90);
      }

      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
          bitmap.getHeight(), matrix, false);
      backup = true;
    }

    // set backup in every case if a new bitmap was made
    if ((backupBitmap == null) || backup) {
      backupBitmap = bitmap.copy(bitmap.getConfig(), true);
    }

    paintingView.setBitmap(bitmap);

    // a newly inserted painting is marked as changed so it gets written on save
    if (insertPending) {
      paintingView.setChanged(true);
      insertPending = false;
    }
  }

  /**
   * The flag is true for pen mode: pen clears the xfermode and uses the pen width, default 12.
   * Eraser uses PorterDuff CLEAR, which erases to transparent, with the eraser width, default 20.
   */
  public final void setEraserMode(boolean eraserOff) {
    if (eraserOff) {
      paintingView.paint.setXfermode(null);
      paintingView.setStrokeWidth(PreferenceManager.getDefaultSharedPreferences(
          this).getFloat("paint_stroke_width",
          12.0F));
    } else {
      paintingView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      paintingView.setStrokeWidth(PreferenceManager.getDefaultSharedPreferences(
          this).getFloat("eraser_stroke_width",
          20.0F));
    }
    updateModeLabel();
  }

  public final void updateModeLabel() {
    boolean isEraserOff = paintingView.paint.getXfermode() == null;
    if (isEraserOff) {
      modeLabel.setText(R.string.enable_eraser);
    } else {
      modeLabel.setText(R.string.disable_eraser);
    }
  }

  @Override
  public final void onColorPreview(int color, View view) {
    // not used
  }

  @Override
  public final void onColorSelected(int color, View view) {
    // The color goes to the painting, the swatch and preferences, so initViews starts with it next
    // time.
    paintingView.setColor(color);
    colorView.setColor(color);
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
        this).edit();
    editor.putInt("paint_color", color);
    editor.commit();
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // State is read before initViews, because initViews resets the stroke width and color from
    // preferences.
    Bitmap bitmap = paintingView.getBitmap();
    String title = titleView2.getText().toString();
    boolean eraserOff = paintingView.paint.getXfermode() == null;
    boolean changed = paintingView.changed;

    initViews();

    titleView2.setText(title);
    setEraserMode(eraserOff);
    // Passing the current bitmap back in turns it to the new orientation when the screen has
    // rotated.
    setPaintingBitmap(bitmap);
    // The changed flag is reapplied last, after the bitmap has been set again.
    paintingView.setChanged(changed);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // A window feature must be requested before any content view is set, so this comes before
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    ChecklistUtils.setInsetsListener(this, R.id.paintingView, new PaintNoteClickListener(this, (byte) 0));
    ChecklistUtils.setInsetsListener(this, R.id.paint_done, new PaintNoteClickListener(this, (byte) 1));

    // Unspecified orientation lets the screen rotate; onConfigurationChanged then turns the canvas
    // to match.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    initViews();
    if (savedInstanceState != null) {
      // Restored after initViews, which has already applied the default value of the field.
      fullscreen = savedInstanceState.getBoolean("fullscreen_mode", false);
      setFullscreen(fullscreen);
    }

  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    addMenuItem(menuActions, menu, undoAction2);
    addMenuItem(menuActions, menu, clearAction);
    addMenuItem(menuActions, menu, eraserAction);
    addMenuItem(menuActions, menu, deleteAction2);
    addMenuItem(menuActions, menu, colorAction);

    // Rename is added directly in group 11 and handled in onOptionsItemSelected by opening
    // EditTitle on this note.
    MenuItem nameItem = menu.add(11, R.string.rename, 0,
        R.string.rename);
    nameItem.setIcon(R.drawable.ic_48_menu_rename);
    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.string.menu_paint_undo:
      undoAction2.invoke();
      return true;
    case R.string.strokewidth:
      deleteAction2.invoke();
      return true;
    case R.string.color:
      clearAction.invoke();
      return true;
    case R.string.pen:
      eraserAction.invoke();
      return true;
    case R.string.clear_paint:
      colorAction.invoke();
      return true;
    case R.string.fullscreen:
      moveAction2.invoke();
      return true;
    case R.string.rename:
      Intent editTitle = new Intent();
      editTitle.setClass(this, EditTitle.class);
      editTitle.setData(noteUri);
      startActivity(editTitle);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back in onCreate under the same key.
    outState.putBoolean("fullscreen_mode", fullscreen);
  }
}
