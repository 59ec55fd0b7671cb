/*
 * Edits the title of the note whose URI is in the starting intent. onResume reads the current
 * title from the provider each time. It fills the editor only on a fresh start, so text restored
 * after recreation is kept. OK writes the title back only when it differs from the stored one;
 * both buttons close the screen with a result code.
 */
package de.lorleren.android.noteeverything;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.method.TextKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import de.lorleren.android.noteeverything.util.EditTextHelper;

public class EditTitle extends NEActivity {
  public EditText titleEdit;
  public String originalTitle;
  /**
   * True after a restore or after the first fill, so later resumes don't overwrite what the user
   * typed.
   */
  private boolean titleLoaded;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleLoaded = savedInstanceState != null;

    setTitle(R.string.title_label);
    setContentView(R.layout.edit_title);

    if (getIntent().getData() == null) {
      finish();
    }

    titleEdit = (EditText) findViewById(R.id.title);
    titleEdit.setHint(R.string.title_editor_hint);

    TextKeyListener keyListener = EditTextHelper.getKeyListener(this);
    if (keyListener != null) {
      titleEdit.setKeyListener(keyListener);
    }

    // OK stores a changed title; both buttons close the screen.
    ((Button) findViewById(R.id.okButton)).setOnClickListener(v -> {
      String title = titleEdit.getText().toString();
      // Compared with the title read on the last resume; an unchanged title sends no update.
      if (!title.equals(originalTitle)) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        getContentResolver().update(getIntent().getData(), values, null, null);
      }
      setResult(RESULT_OK);
      finish();
    });
    ((Button) findViewById(R.id.cancelButton)).setOnClickListener(v -> {
      setResult(RESULT_CANCELED);
      finish();
    });

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  @Override
  public final void onResume() {
    super.onResume();

    // Load the title from the note.
    Cursor c = getContentResolver().query(getIntent().getData(), null, null, null, null);
    // A missing or empty result means the note no longer exists, so the screen closes.
    if (c != null) {
      if (c.getCount() > 0) {
        c.moveToFirst();
        originalTitle = c.getString(c.getColumnIndex("title"));
        if (!titleLoaded) {
          titleEdit.setText(originalTitle);
          titleLoaded = true;
        }
      } else {
        finish();
      }
      c.close();
    } else {
      finish();
    }
  }
}
