/*
 * Edits one note row from the notes content provider, and serves as the base class for the other
 * note editors, which override its layout, sort order and load and save hooks. onCreate turns the
 * launch intent into a note Uri through processIntent and queries that row. onResume copies the
 * row's title and body into the two editors, decrypts when a password is held, and applies link,
 * markdown and cursor settings. onPause writes the editors back through saveNote, which compares
 * them with originalTitle and originalBody and deletes an empty note when the activity is
 * finishing. onSaveInstanceState carries the originals, cursor positions and password across
 * recreation, moving a large body into a cache file.
 */
package de.lorleren.android.noteeverything;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.TextKeyListener;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import de.lorleren.android.noteeverything.markdown.InlineMarkdown;
import de.lorleren.android.noteeverything.provider.ChecklistItem;
import de.lorleren.android.noteeverything.util.NoteSender;
import de.lorleren.android.noteeverything.markdown.InlineMarkdownFormatter;
import de.lorleren.android.noteeverything.markdown.InlineMarkdownParser;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.EditTextHelper;
import de.lorleren.android.noteeverything.util.NoteSticker;
import de.lorleren.android.noteeverything.util.PinShortcutSupport;
import de.lorleren.android.noteeverything.view.ExtEditText;
import de.lorleren.android.noteeverything.view.LinedEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import unnamed.NoteActionItem;
import unnamed.NotesProviderContract;
import unnamed.CryptoCodes;
import unnamed.FileImporter;
import unnamed.BaseActionItem;
import unnamed.ChecklistUtils;
import unnamed.FindInNoteController;
import unnamed.KeyboardUtils;
import unnamed.NoteTextWatcher;
import unnamed.NotificationHelper;
import de.lorleren.android.noteeverything.util.WikiLinkSpan;
import unnamed.MenuHelper;
import unnamed.AppLogger;
import unnamed.TitleFormatter;
import unnamed.VoiceNoteState;

public class EditTextNote extends NEActivity {
    /**
     * Bottom padding of zero that setPanelsVisible gives to whichever of the find panel and the
     * scroll view is not taking the bottom inset.
     */
    public static final int DEFAULT_STATE = 0x00;
    /**
     * Raw list passed to addMenuItem while the options menu is built; each entry is cast to
     * BaseActionItem and refreshed in onPrepareOptionsMenu, and it is cleared in onCreatePanelMenu
     * before each rebuild.
     */
    public final ArrayList menuActions = new ArrayList();
    /**
     * May be swapped in onCreate for the htcTitleBar view when that view is visible; all later
     * title reads and writes go through this field.
     */
    public ExtEditText titleEditor;
    public LinedEditText bodyEditor;
    /**
     * The layout's root view; it takes focus instead of the title on open, and again when the find
     * panel is closed with Back.
     */
    public View focusView;
    /**
     * Shown by enableReadOnly and hidden by enableEditing.
     */
    public View overlayView;
    /**
     * Shown only while the body is longer than 100000 characters, see updateLargeNoteBanner.
     */
    public View largeNoteBanner;
    /**
     * Set only by processIntent; every query, update and delete in this class goes through it, and
     * onCreate finishes the activity if it is still null.
     */
    public Uri noteUri;
    /**
     * Cursor on the single note row. saveNote and deleteNote do nothing while it is null, so
     * deleteNote, openAndClose and the failure paths of onResume null it to stop any further write
     * from the editors.
     */
    public Cursor noteCursor;
    /**
     * Title as last loaded from the row or restored from saved state; saveNote writes only when
     * the editor differs from it, unless forceSave is set.
     */
    public String originalTitle;
    /**
     * Body baseline for saveNote's change test; after decryptBody it holds the plain text, not the
     * stored ciphertext.
     */
    public String originalBody;
    /**
     * Cache file under ori_body that holds originalBody when it is over 50000 characters; deleted
     * in onDestroy only when the activity is finishing.
     */
    public File bodyFile;
    /**
     * The exact String written to bodyFile; onSaveInstanceState compares it by reference with
     * originalBody to decide whether the file must be rewritten.
     */
    public String bodyFileContent;
    public boolean wasEncrypted;
    /**
     * 0 for ACTION_EDIT, 1 for a note made from a send or insert intent; it picks the window title
     * in onResume, and 1 disables the cursor_position preference in applyDisplaySettings.
     */
    public int launchMode;
    /**
     * Mirrors the row's encrypted column; putEncryptedBody clears it when encryption fails.
     */
    public boolean encrypted;
    /**
     * True once the editor shows the decrypted text, or after a new password is set in dialog 0.
     */
    public boolean decrypted = false;
    /**
     * Makes saveNote write even when title and body equal the originals; set by dialog 0 and by a
     * failed encryption.
     */
    public boolean forceSave = false;
    public boolean hasReminder = false;
    public boolean sticked = false;
    /**
     * True while the row's auto_number column is non-null; lets saveNote rebuild the title from
     * the body.
     */
    public boolean autoNumbered = false;
    public int noteType = 0;
    /**
     * Kept in memory for putEncryptedBody and decryptBody; written to saved state only while the
     * note is encrypted and decrypted.
     */
    public String password = null;
    /**
     * Settings key of the last applyDisplaySettings run that rebuilt spans; a different key forces
     * the spans to be redone.
     */
    public String linkifyState;
    /**
     * Starts true so the first applyDisplaySettings run always adds spans, whatever linkifyState
     * is.
     */
    public boolean linkifyDirty = true;
    /**
     * Starts true, but onCreate always sets it, from saved state or the open_readonly preference,
     * and an insert forces it to false.
     */
    public boolean readOnly = true;
    /**
     * Text inserted at the body's selection on the next onResume that finds the row, then cleared.
     */
    public String pendingText = null;
    /**
     * Search text from the highlight_search extra; every applyDisplaySettings run opens the find
     * panel with it while it is non-null.
     */
    public String highlightQuery = null;
    /**
     * Created on the first showFindPanel call that finds the stub; stays null when the layout has
     * no findnote_stub.
     */
    public FindInNoteController findReplacePanel;
    /**
     * Set by onPause and by saved state; the next applyDisplaySettings run puts back the saved
     * cursor positions and skips the cursor_position preference once.
     */
    public boolean restoreCursor = false;
    public int bodyCursorPos = -1;
    public int titleCursorPos = -1;
    /**
     * Main-thread handler for the delayed focus and selection steps in onResume and
     * applyDisplaySettings.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last bottom inset, system bars plus keyboard, reported to the find panel's listener;
     * setPanelsVisible hands it to the panel or the scroll view.
     */
    public int shownMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        focusView = findViewById(R.id.editnote_main);
        MenuHelper.onCreate(this, this.getClass().getSimpleName());
        // The root view takes the top inset; only the plain text editor pads its scroll view at
        // the bottom and its title here, other layouts handle those views themselves.
        ChecklistUtils.setInsetsListener(this, R.id.editnote_main, insetsPadding(true, false));
        if (getClass() == EditTextNote.class) {
            ChecklistUtils.setInsetsListener(this, R.id.scroll, insetsPadding(false, true));
            ChecklistUtils.setInsetsListener(this, R.id.noteTitle, insetsPadding(false, false));
        }
        ChecklistUtils.setInsetsListener(this, R.id.editnote_border, insetsPadding(false, false));
        ChecklistUtils.setInsetsListener(this, R.id.findnote_stub, insetsPadding(false, true));

        titleEditor = (ExtEditText) findViewById(R.id.noteTitle);
        bodyEditor = (LinedEditText) findViewById(R.id.bodyEditText);
        largeNoteBanner = findViewById(R.id.editnote_border);
        overlayView = findViewById(R.id.overlay);
        if (titleEditor == null) {
            titleEditor = new ExtEditText(this, null);
        }
        if (bodyEditor == null) {
            bodyEditor = new LinedEditText(this, null);
        }
        if (overlayView == null) {
            overlayView = new View(this);
        }
        // When the alternate title bar is visible it replaces the normal title field, which is
        // hidden.
        ExtEditText htc = (ExtEditText) findViewById(R.id.htcTitleBar);
        if (htc != null && htc.getVisibility() == View.VISIBLE) {
            titleEditor.setVisibility(View.GONE);
            titleEditor = htc;
        }
        // The editors do not restore their own text on recreation; onResume loads the text from
        // the row and applyDisplaySettings restores the saved cursor positions.
        titleEditor.setSaveEnabled(false);
        bodyEditor.setSaveEnabled(false);
        // A scanned barcode goes in at the body's cursor, replacing the selection.
        bodyEditor.setBarcodeInsertedListener(value -> {
            // Without a selection both ends are -1, so both are clamped to 0; e.g. a selection
            // from 7 to 3 gives start 3 and end 7, and the scanned value replaces those four
            // characters.
            int start = Math.max(Math.min(bodyEditor.getSelectionStart(), bodyEditor.getSelectionEnd()), 0);
            int end = Math.max(Math.max(bodyEditor.getSelectionStart(), bodyEditor.getSelectionEnd()), 0);
            bodyEditor.getText().replace(start, end, value);
        });

        // Enter in the title moves on to the body.
        titleEditor.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                bodyEditor.requestFocus();
                return true;
            }
            // The Enter key-up is consumed too, so no newline ever reaches the title; other keys
            // go on to normal handling.
            return keyCode == KeyEvent.KEYCODE_ENTER;
        });
        // The shared key listener is applied to both editors only when the helper returns one.
        TextKeyListener listener = EditTextHelper.getKeyListener(this);
        if (listener != null) {
            titleEditor.setKeyListener(listener);
            bodyEditor.setKeyListener(listener);
        }

        // Watch body edits
        bodyEditor.addTextChangedListener(new NoteTextWatcher(this, (byte) 2));

        Intent intent = getIntent();
        String action = intent.getAction();
        highlightQuery = intent.getStringExtra("highlight_search");
        // Typed keys start a local search only in these editors, which ends in onSearchRequested
        // and the find panel; other subclasses disable default key handling.
        if (getClass().equals(EditTextNote.class)
                || getClass().equals(EditPhotoNote.class)
                || getClass().equals(EditVoiceNote.class)
                || getClass().equals(EditGalleryNote.class)) {
            setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        } else {
            setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
        }

        // Restore saved state
        if (savedInstanceState != null) {
            originalTitle = savedInstanceState.getString("title");
            // A body over 50000 characters was saved as a cache file name instead of a string.
            String bodyFileName = savedInstanceState.getString("ORI_BODY_FILE");
            if (bodyFileName == null) {
                originalBody = savedInstanceState.getString("body");
            } else {
                File bodyFile = new File(new File(getCacheDir(), "ori_body"), bodyFileName);
                try (Reader bodyReader = new InputStreamReader(new FileInputStream(bodyFile), StandardCharsets.UTF_8)) {
                    // Capacity is the file length in bytes capped to int range; it is only a size
                    // hint for the UTF-8 decode.
                    StringBuilder buffer = new StringBuilder((int) Math.min(bodyFile.length(), Integer.MAX_VALUE));
                    char[] buf = new char[8192];
                    int read;
                    while ((read = bodyReader.read(buf)) != -1) {
                        buffer.append(buf, 0, read);
                    }
                    originalBody = buffer.toString();
                    // Keeping the file and the exact String lets onSaveInstanceState reuse the
                    // file while originalBody is unchanged.
                    this.bodyFile = bodyFile;
                    bodyFileContent = originalBody;
                } catch (Throwable e) {
                    // On a read failure the file is removed and originalBody stays null, so
                    // onResume takes the body from the row instead.
                    AppLogger.instance.error(e);
                    //noinspection ResultOfMethodCallIgnored
                    bodyFile.delete();
                }
            }
            wasEncrypted = savedInstanceState.getBoolean("ENCRYPTED");
            launchMode = savedInstanceState.getInt("STATE");
            password = savedInstanceState.getString("PASSWORD");
            readOnly = savedInstanceState.getBoolean("READONLY");
            // Always true in saved state, so a recreated editor restores the cursor positions it
            // saved.
            restoreCursor = savedInstanceState.getBoolean("CURSORPOS");
            bodyCursorPos = savedInstanceState.getInt("BODY_CURSOR", -1);
            titleCursorPos = savedInstanceState.getInt("TITLE_CURSOR", -1);
        } else {
            // Fresh start: read-only mode comes from the open_readonly preference, default false.
            readOnly = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("open_readonly", false);
        }

        // Do some setup based on the action being performed
        if (!processIntent(intent, action)) {
            return;
        }
        if (noteUri == null) {
            AppLogger.instance.error(new IllegalStateException(getClass().getSimpleName() + ": mUri null after processIntent, action=" + action));
            finish();
            return;
        }

        // New notes always start with the title focused and editable; otherwise the focus_title
        // preference decides between the title and the root view.
        boolean focusT = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("focus_title", false);
        if (Intent.ACTION_INSERT.equals(action)) {
            focusT = true;
            readOnly = false;
        }
        if (focusT) {
            titleEditor.requestFocus();
        } else if (focusView != null) {
            focusView.requestFocus();
        }

        // onStart runs after this and requeries the same cursor, and onResume reads the row from
        // it.
        noteCursor = getContentResolver().query(noteUri, null, null, null, null);

        // Rebuilds the options menu now that noteUri and readOnly are known.
        invalidateOptionsMenu();
    }

    /**
     * Subclasses return their own layout; onCreate inflates it before looking up the views by id.
     */
    public int getLayoutResId() {
        return R.layout.editnote;
    }

    /**
     * Index into ChecklistItem.SORT_ORDERS used by convertChecklistToText; 0 picks the first
     * order.
     */
    public int getSortOrder() {
        return 0;
    }

    public void addBarcodeToGallery() {
    }

    /**
     * Called by saveNote after title and body were read into locals, so editor changes made here
     * are not part of that save's comparison.
     */
    public void onBeforeSave() {
    }

    /**
     * Called by onResume with the positioned cursor after the editors are filled and the menu
     * invalidated, but before the originals are set.
     */
    public void onCursorLoaded(Cursor n) {
    }

    /** Called when the note's row is loaded again on a restart. */
    public void onNoteLoaded() {
    }

    /**
     * Sets noteUri and launchMode from the intent, creating or importing a note row for send and
     * insert actions; returns false after finish() when the action is unknown, the import throws
     * or no Uri results.
     */
    public boolean processIntent(Intent intent, String action) {
        if (Intent.ACTION_EDIT.equals(action)) {
            launchMode = 0;
            // The intent's data is used as given; onCreate finishes the activity if it is null.
            noteUri = intent.getData();
        } else if (Intent.ACTION_SEND.equals(action)
                || "com.google.android.gm.action.AUTO_SEND".equals(action)
                || "com.google.android.voicesearch.action.SELF_NOTE".equals(action)
                || "com.google.android.gms.actions.CREATE_NOTE".equals(action)) {
            // Plain send plus the other listed send and create-note actions all create a new note.
            launchMode = 1;
            // An attached stream is imported as a note into the folder chosen by getFolderName.
            if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (streamUri != null) {
                    VoiceNoteState source = NotificationHelper.resolve(this, streamUri);
                    try {
                        noteUri = FileImporter.importNote(this,
                                getText(R.string.single_externallyimported_note).toString(), source, getFolderName(intent));
                        AnalyticsHelper.getInstance().logNoteImported();
                    } catch (OutOfMemoryError oome) {
                        Toast.makeText(this, "Out of Memory: File too big!", Toast.LENGTH_SHORT).show();
                        finish();
                        return false;
                    } catch (FileNotFoundException fnfe) {
                        Toast.makeText(this, R.string.fileImport_cannotCopy, Toast.LENGTH_SHORT).show();
                        finish();
                        return false;
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.fileImport_Exc, Toast.LENGTH_SHORT).show();
                        finish();
                        return false;
                    }
                }
            } else {
                // Without a stream, a type 0 row is inserted with the subject as title and the
                // shared text as body; absent extras leave those columns out.
                ContentValues ne = new ContentValues();
                ne.put("type", 0);
                ne.put("folder", getFolderName(intent));
                String titleField = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                // The create-note action carries its name and text under its own extra keys, which
                // replace the subject and text read above.
                if ("com.google.android.gms.actions.CREATE_NOTE".equals(action)) {
                    titleField = intent.getStringExtra("com.google.android.gms.actions.extra.NAME");
                }
                if (titleField != null) {
                    ne.put("title", titleField);
                }
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if ("com.google.android.gms.actions.CREATE_NOTE".equals(action)) {
                    text = intent.getStringExtra("com.google.android.gms.actions.extra.TEXT");
                }
                // Falls back to a key spelled as the constant's Java name, a different string from
                // Intent.EXTRA_TEXT.
                if (text == null) {
                    text = intent.getStringExtra("android.content.Intent.EXTRA_TEXT");
                }
                if (text != null) {
                    ne.put("body", text);
                }


                noteUri = getContentResolver().insert(NotesProviderContract.CONTENT_URI, ne);
            }
            // The intent becomes an edit of the new note, so later getIntent calls in this
            // instance see the created row rather than the original send.
            intent.setAction(Intent.ACTION_EDIT);
            intent.setData(noteUri);
            setIntent(intent);
            // A stream extra holding null leaves noteUri unset, and the editor closes here.
            if (noteUri == null) {
                finish();
                return false;
            }
        } else if (Intent.ACTION_INSERT.equals(action)) {
            launchMode = 1;
            // An insert may carry a file Uri under filename_to_import, imported the same way as a
            // shared stream.
            Uri newNoteUri = intent.getParcelableExtra("filename_to_import");
            if (newNoteUri != null) {
                VoiceNoteState source = NotificationHelper.resolve(this, newNoteUri);
                try {
                    noteUri = FileImporter.importNote(this,
                            getText(R.string.single_externallyimported_note).toString(), source, getFolderName(intent));
                    AnalyticsHelper.getInstance().logNoteImported();
                } catch (OutOfMemoryError oome) {
                    Toast.makeText(this, "Out of Memory: File too big!", Toast.LENGTH_SHORT).show();
                    finish();
                    return false;
                } catch (FileNotFoundException fnfe) {
                    Toast.makeText(this, R.string.fileImport_cannotCopy, Toast.LENGTH_SHORT).show();
                    finish();
                    return false;
                } catch (Exception e) {
                    Toast.makeText(this, R.string.fileImport_Exc, Toast.LENGTH_SHORT).show();
                    finish();
                    return false;
                }
            } else {
                ContentValues ne = new ContentValues();
                ne.put("type", 0);
                ne.put("folder", getFolderName(intent));
                String initialT = intent.getStringExtra("title");
                String initialB = intent.getStringExtra("body");
                if (initialT != null) {
                    ne.put("title", initialT);
                }
                if (initialB != null) {
                    ne.put("body", initialB);
                }
                noteUri = getContentResolver().insert(NotesProviderContract.CONTENT_URI, ne);
            }

            // Logged for every insert, imported or blank.
            AnalyticsHelper.getInstance().logNoteCreated(0);

            intent.setAction(Intent.ACTION_EDIT);
            intent.setData(noteUri);
            setIntent(intent);
            // A newly created note always opens editable, whatever the open_readonly preference
            // says.
            readOnly = false;
            if (noteUri == null) {
                finish();
                return false;
            }
        } else {
            // Any other action, including none, closes the editor.
            finish();
            return false;
        }
        return true;
    }

    /**
     * Writes the body and the encrypted flag into rec. The body is encrypted only when the note is
     * encrypted and shown decrypted; e.g. an encrypted note never unlocked still has its Base64
     * ciphertext in the editor, which is stored unchanged with encrypted 1.
     */
    public final void putEncryptedBody(ContentValues rec, String body) {
        String encodedBody;
        if (!encrypted || !decrypted) {
            encodedBody = body;
        } else {
            // The crypto holder is set up with the current password first; the static cipher, key
            // and parameters read below come from it.
            new CryptoCodes((byte) 2);
            CryptoCodes.initCipher(password);
            try {
                if (CryptoCodes.password == null) {
                    throw new Exception("Must call setPassword before runing encrypt.");
                }
                CryptoCodes.cipher.init(Cipher.ENCRYPT_MODE, CryptoCodes.secretKey, CryptoCodes.pbeParams);
                // The body is turned into bytes with the platform default charset, as decryptBody
                // turns the decrypted bytes back into a String.
                byte[] encodedBytes = CryptoCodes.cipher.doFinal(body.getBytes());
                // NO_WRAP keeps the stored Base64 on one line.
                encodedBody = new String(Base64.encode(encodedBytes, Base64.NO_WRAP));
            } catch (Throwable e) {
                // On failure the plain body is stored, the note is marked unencrypted, and
                // forceSave makes the next saveNote write again even without edits.
                encodedBody = body;
                AppLogger.instance.debug("Encryption failed for note with length: " + body.length());
                AppLogger.instance.error(e);
                encrypted = false;
                forceSave = true;
                Toast.makeText(getApplicationContext(), R.string.save_encryption_failed, Toast.LENGTH_LONG).show();
                invalidateOptionsMenu();
            }
        }

        // The flag is written on every save, so a failed encryption above stores 0.
        if (encrypted) {
            rec.put("encrypted", 1);
        } else {
            rec.put("encrypted", 0);
        }
        rec.put("body", encodedBody);
    }

    /**
     * Makes both editors writable and hides the overlay; the find panel is then told to update for
     * the changed state.
     */
    public void enableEditing() {
        titleEditor.setReadOnly(false);
        bodyEditor.setReadOnly(false);
        overlayView.setVisibility(View.GONE);
        if (findReplacePanel != null) {
            findReplacePanel.updateSearchBarVisibility();
        }
    }

    /**
     * Writes the editors back to the row. Nothing happens while noteCursor is null; an empty note
     * is deleted when the activity is finishing; otherwise the row is updated only when something
     * changed or forceSave is set.
     */
    public final void saveNote() {
        if (noteCursor != null) {
            String title = titleEditor.getText().toString();
            String body = bodyEditor.getText().toString();
            // Stored as cursor_pos, which display mode -3 in applyDisplaySettings reads back.
            int cursorPos = bodyEditor.getSelectionStart();
            // Only a finishing editor deletes an empty note; a pause for any other reason saves
            // the empty text like any change.
            if (isFinishing() && isEmptyNote(title, body)) {
                deleteNote();
            } else {
                onBeforeSave();
                // originalTitle is null until the first load, so a save before then always writes.
                if (forceSave || !title.equals(originalTitle) || !body.equals(originalBody)) {
                    ContentValues values = new ContentValues();
                    String saveTitle = title;
                    // For an auto-numbered note whose title the user left alone, with
                    // first_line_as_title on (the default), the title is rebuilt from the body
                    // through TitleFormatter.
                    if (autoNumbered && title.equals(originalTitle)
                            && body != null && body.length() > 0
                            && PreferenceManager.getDefaultSharedPreferences(EditTextNote.this).getBoolean("first_line_as_title", true)) {
                        String rawTitle = body;
                        if (InlineMarkdown.isEnabled(EditTextNote.this)) {
                            // Parse first line
                            int firstLineEnd = body.indexOf('\n');

                            // With inline markdown on, markup is stripped from the first line
                            // only; e.g. a body of a bold first line then "\nEggs" becomes the
                            // stripped first line plus "\nEggs".
                            if (firstLineEnd < 0) {
                                rawTitle = InlineMarkdownParser.INSTANCE.strip(body);
                            } else {
                                String firstLine = body.substring(0, firstLineEnd);
                                rawTitle = InlineMarkdownParser.INSTANCE.strip(firstLine) + body.substring(firstLineEnd);
                            }
                        }
                        saveTitle = TitleFormatter.fromText(rawTitle);
                    }
                    values.put("title", saveTitle);
                    // Once the saved title differs from the original, auto_number is cleared, so
                    // onResume stops treating the note as auto-numbered.
                    if (!saveTitle.equals(originalTitle)) {
                        values.putNull("auto_number");
                    }

                    putEncryptedBody(values, body);
                    values.put("cursor_pos", cursorPos);

                    getContentResolver().update(noteUri, values, null, null);
                    // A note stuck via NoteSticker is stuck again after each write.
                    if (sticked) {
                        NoteSticker.stickNote(this, noteUri, true);
                    }
                }
            }
        }
    }

    /**
     * Locks both editors and shows the overlay; the find panel is told to update afterwards.
     */
    public void enableReadOnly() {
        titleEditor.setReadOnly(true);
        bodyEditor.setReadOnly(true);
        overlayView.setVisibility(View.VISIBLE);
        if (findReplacePanel != null) {
            findReplacePanel.updateSearchBarVisibility();
        }
    }

    /**
     * In the edge-to-edge layout the bottom inset moves between the two views: while the find
     * panel shows it gets shownMode and the scroll view 0, and the reverse when it hides. Callers
     * only reach this with findReplacePanel set, which it reads in that layout.
     */
    public final void setPanelsVisible(boolean visible) {
        if (visible) {
            if (ChecklistUtils.isEdgeToEdge(this)) {
                ChecklistUtils.updatePadding(findReplacePanel.searchBar, null, shownMode);
                ChecklistUtils.updatePadding(findViewById(R.id.scroll), null, DEFAULT_STATE);
            }
        } else if (ChecklistUtils.isEdgeToEdge(this)) {
            ChecklistUtils.updatePadding(findReplacePanel.searchBar, null, DEFAULT_STATE);
            ChecklistUtils.updatePadding(findViewById(R.id.scroll), null, shownMode);
        }
    }

    public final void scrollToEdge(boolean toEnd) {
        // In read-only mode the caret is left alone and only the view scrolls.
        if (!readOnly) {
            bodyEditor.setSelection(toEnd ? bodyEditor.length() : 0);
            bodyEditor.requestFocus();
        }
        ScrollView scroller = (ScrollView) findViewById(R.id.scroll);
        if (scroller == null) {
            return;
        }
        // Posted so the scroll runs after the layout pass that the new selection may trigger.
        scroller.post(() -> scroller.fullScroll(toEnd ? View.FOCUS_DOWN : View.FOCUS_UP));
    }

    /**
     * Editors for which a search request opens the find panel.
     */
    public final boolean isSupportedEditor() {
        return getClass().equals(EditTextNote.class)
                || getClass().equals(EditPhotoNote.class)
                || getClass().equals(EditVoiceNote.class)
                || getClass().equals(EditVideoNote.class)
                || getClass().equals(EditGalleryNote.class);
    }

    /**
     * On the first call the stub is inflated and a FindInNoteController is wired to its fields and
     * buttons; each call then shows the panel, sets the query, resets the match count and applies
     * the query.
     */
    public void showFindPanel(String initialQuery) {
        if (findReplacePanel == null) {
            ViewStub stub = findViewById(R.id.findnote_stub);
            if (stub != null) {
                View panel = stub.inflate();
                FindInNoteController controller = new FindInNoteController();
                controller.matchCount = 0;
                controller.minQueryLength = 2;
                controller.editor = this;
                controller.searchBar = panel;
                controller.mirrorEditText = titleEditor;
                controller.noteEditText = bodyEditor;
                TextView searchField = controller.queryText = (TextView) panel.findViewById(R.id.txtSearch);
                ImageButton prevButton = controller.previousButton = (ImageButton) panel.findViewById(R.id.btnDown);
                ImageButton nextButton = controller.nextButton = (ImageButton) panel.findViewById(R.id.btnUp);
                controller.searchBarContainer = panel.findViewById(R.id.replaceRow);
                controller.replaceText = (TextView) panel.findViewById(R.id.txtReplace);
                Button replaceButton = controller.replaceButton = (Button) panel.findViewById(R.id.btnReplace);
                Button replaceAllButton = controller.replaceAllButton = (Button) panel.findViewById(R.id.btnReplaceAll);
                searchField.addTextChangedListener(controller);
                prevButton.setOnClickListener(controller);
                nextButton.setOnClickListener(controller);
                replaceButton.setOnClickListener(controller);
                replaceAllButton.setOnClickListener(controller);
                // The minimum query length comes from a string resource; a value that is not a
                // number falls back to 2.
                String threshold = getText(R.string.find_text_validation_threshold).toString();
                try {
                    controller.minQueryLength = Integer.parseInt(threshold);
                } catch (NumberFormatException e) {
                    controller.minQueryLength = 2;
                }
                findReplacePanel = controller;
                // The bottom inset goes to the find panel while it shows.
                OnApplyWindowInsetsListener insetsCallback = (v, insets) -> {
                    // Keyboard and system bar bottoms are combined, so the panel rises above an
                    // open keyboard.
                    shownMode = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime()).bottom;
                    if (findReplacePanel != null) {
                        setPanelsVisible(findReplacePanel.isVisible());
                    }
                    return insets;
                };
                // This listener is set only on API 30 and later; below that shownMode stays 0.
                if (Build.VERSION.SDK_INT >= 30) {
                    ViewCompat.setOnApplyWindowInsetsListener(panel, insetsCallback);
                }
            }
        }
        if (findReplacePanel != null) {
            findReplacePanel.searchBar.setVisibility(View.VISIBLE);
            TextView searchText = findReplacePanel.queryText;
            // A null query shows an empty field and takes the focus, as when opened through a
            // search key.
            searchText.setText(initialQuery == null ? "" : initialQuery);
            findReplacePanel.matchCount = 0;
            findReplacePanel.updateButtons();
            findReplacePanel.updateSearchBarVisibility();
            findReplacePanel.applyQuery(initialQuery);
            if (initialQuery == null) {
                searchText.requestFocus();
            }
            setPanelsVisible(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (findReplacePanel != null && findReplacePanel.isVisible()) {
                    findReplacePanel.searchBar.setVisibility(View.GONE);
                    KeyboardUtils.hide(findReplacePanel.mirrorEditText);
                    KeyboardUtils.hide(findReplacePanel.noteEditText);
                    setPanelsVisible(false);
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onSearchRequested() {
        if (isSupportedEditor()) {
            showFindPanel(null);
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View theView = factory.inflate(R.layout.dialog_vw_delnote, null);
        switch (id) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
                builder.setIcon(R.drawable.delnote);
                builder.setTitle(R.string.menu_delete);
                builder.setView(theView);
                // The password is typed twice; a mismatch or an empty one keeps the note as it is.
                builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    String first = ((EditText) theView.findViewById(R.id.recipient_addr)).getText().toString();
                    String second = ((EditText) theView.findViewById(R.id.recipient_carrier)).getText().toString();
                    // An empty first entry or any mismatch is rejected, e.g. "abc" then "abd", and
                    // the dialog simply closes.
                    if (first.length() == 0 || !first.equals(second)) {
                        Toast.makeText(this, R.string.noenc_bad_password, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // With encrypted and decrypted both true and forceSave set, the next saveNote
                    // encrypts the body with this password and writes it even without edits.
                    password = first;
                    encrypted = true;
                    decrypted = true;
                    forceSave = true;
                    invalidateOptionsMenu();
                });
                builder.setNegativeButton(R.string.button_cancel, null);
                return builder.create();
            case 1:
                // Only one password field is used for unlocking, so the second field and
                // send_multiple are hidden.
                theView.findViewById(R.id.send_multiple).setVisibility(View.GONE);
                theView.findViewById(R.id.recipient_carrier).setVisibility(View.GONE);

                builder = new AlertDialog.Builder(this, 0);
                builder.setIcon(R.drawable.share);
                builder.setTitle(R.string.single_send_title);
                builder.setView(theView);
                // The password unlocks the note; the editor closes when the dialog goes without it.
                builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    password = ((EditText) theView.findViewById(R.id.recipient_addr)).getText().toString();
                    // decryptBody sets decrypted only when the password works.
                    decryptBody();
                });
                // The dismiss that follows OK sees a wrong password as encrypted but not decrypted
                // and closes the editor, just as closing without OK does.
                builder.setOnDismissListener(dialog -> {
                    if (encrypted && !decrypted) {
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> finish());
                return builder.create();
            case 2:
                return NoteSender.getSendDialog(this, noteUri);
            case 4:
                // Labels depend on the class and the pro license; e.g. the plain text editor with
                // pro gets two entries, without pro none.
                ArrayList<Integer> labels = new ArrayList<Integer>();
                if (getClass().equals(EditDurableChecklistNote.class) || getClass().equals(EditChecklistNote.class) || getClass().equals(EditVoiceNote.class)) {
                    labels.add(R.string.single_sort_undo_items);
                }
                if ((getClass().equals(EditTextNote.class) || getClass().equals(EditDurableChecklistNote.class)) && licenseChecker.isPro()) {
                    labels.add(R.string.single_sort_ult_items);
                }
                if ((getClass().equals(EditChecklistNote.class) || getClass().equals(EditTextNote.class)) && licenseChecker.isPro()) {
                    labels.add(R.string.single_sort_ult_ults);
                }
                // ids runs parallel to items, so the tapped index maps back to a label id; in the
                // pro text editor index 1 is single_sort_ult_ults, which convertTo turns into type
                // 5.
                int[] ids = new int[labels.size()];
                String[] items = new String[labels.size()];
                for (int i = 0; i < labels.size(); i++) {
                    ids[i] = labels.get(i);
                    items[i] = getText(labels.get(i)).toString();
                }
                builder = new AlertDialog.Builder(this, 0);
                builder.setTitle(R.string.menu_undochecklist);
                builder.setItems(items, (dialog, which) -> convertTo(ids[which]));
                return builder.create();
        }
        return null;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                // Fall-through
            case 0:
                EditText etA = (EditText) dialog.findViewById(R.id.recipient_addr);
                EditText etC = (EditText) dialog.findViewById(R.id.recipient_carrier);
                etA.setText("");
                etC.setText("");
                etA.requestFocus();
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                break;
            default:
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        addMenuItem(menuActions, menu, findAction);
        addMenuItem(menuActions, menu, copyAction);
        addMenuItem(menuActions, menu, shareAction);
        addMenuItem(menuActions, menu, moveAction);
        addMenuItem(menuActions, menu, reminderAction);
        addMenuItem(menuActions, menu, lockAction);
        addMenuItem(menuActions, menu, encryptAction);
        addMenuItem(menuActions, menu, deleteAction);
        addMenuItem(menuActions, menu, convertAction);
        addMenuItem(menuActions, menu, exportAction);
        addMenuItem(menuActions, menu, tagAction);
        addMenuItem(menuActions, menu, checklistAction);
        // The pin-shortcut item is only added once pin support is known; the check runs once per
        // process in the background and rebuilds the menu when done.
        if (PinShortcutSupport.getCached() == null) {
            PinShortcutSupport.load(this, this::invalidateOptionsMenu);
        } else if (PinShortcutSupport.isSupported()) {
            addMenuItem(menuActions, menu, speechAction);
        }
        addMenuItem(menuActions, menu, undoAction);
        addMenuItem(menuActions, menu, redoAction);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menuActions.size(); i++) {
            ((BaseActionItem) menuActions.get(i)).refresh();
        }
        MenuHelper.onPrepareMenu(this, menu, getClass().getSimpleName());
        return true;
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            menuActions.clear();
        }

        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public void onDestroy() {
        // A recreated instance reads the cache file by name from saved state, so it is deleted
        // only when the editor is really closing.
        if (isFinishing()) {
            File bodyFile = this.bodyFile;
            if (bodyFile != null) {
                //noinspection ResultOfMethodCallIgnored
                bodyFile.delete();
                this.bodyFile = null;
                this.bodyFileContent = null;
            }
        }
        // The cursor may already be closed by deleteNote or openAndClose.
        if (noteCursor != null && !noteCursor.isClosed()) {
            noteCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item ids are the string resource ids of the actions' titles (NEActivity.addMenuItem).
        // super is always called afterwards and decides the return value.
        int itemId = item.getItemId();
        if (itemId == findAction.getId()) {
            findAction.performAction();
        } else if (itemId == copyAction.getId()) {
            copyAction.performAction();
        } else if (itemId == lockAction.getId()) {
            lockAction.performAction();
        } else if (itemId == shareAction.getId()) {
            shareAction.performAction();
        } else if (itemId == deleteAction.getId()) {
            deleteAction.performAction();
        } else if (itemId == moveAction.getId()) {
            moveAction.performAction();
        } else if (itemId == reminderAction.getId()) {
            reminderAction.performAction();
        } else if (itemId == encryptAction.getId()) {
            encryptAction.performAction();
        } else if (itemId == convertAction.getId()) {
            convertAction.performAction();
        } else if (itemId == tagAction.getId()) {
            tagAction.performAction();
        } else if (itemId == checklistAction.getId()) {
            checklistAction.performAction();
        } else if (itemId == R.string.menu_placebo) {
            // This item has nothing to do
        } else if (itemId == exportAction.getId()) {
            exportAction.performAction();
        } else if (itemId == speechAction.getId()) {
            speechAction.performAction();
        } else if (itemId == undoAction.getId()) {
            undoAction.performAction();
        } else if (itemId == redoAction.getId()) {
            redoAction.performAction();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        boolean isFinishing = isFinishing();
        restoreCursor = true;
        enableEditing();
        KeyboardUtils.hide(titleEditor);
        KeyboardUtils.hide(bodyEditor);

        saveNote();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (noteCursor != null) {
            try {
                noteCursor.requery();
                if (noteCursor.getCount() > 0) {
                    noteCursor.moveToFirst();

                    // Set the title of the window
                    if (launchMode == 0) {
                        setTitle(getText(R.string.single_edit));
                    } else if (launchMode == 1) {
                        setTitle(getText(R.string.single_create));
                    }

                    String localTitle = noteCursor.getString(noteCursor.getColumnIndex("title"));
                    String localBody = noteCursor.getString(noteCursor.getColumnIndex("body"));

                    // Use empty strings for missing values
                    if (localTitle == null) {
                        localTitle = "";
                    }
                    if (localBody == null) {
                        localBody = "";
                    }

                    // A reminder counts only while its time lies in the future; a stored 0 gives
                    // false.
                    hasReminder = noteCursor.getLong(noteCursor.getColumnIndex("reminder")) > System.currentTimeMillis();
                    sticked = noteCursor.getInt(noteCursor.getColumnIndex("sticked")) == 1;
                    autoNumbered = !noteCursor.isNull(noteCursor.getColumnIndex("auto_number"));
                    noteType = noteCursor.getInt(noteCursor.getColumnIndex("type"));

                    titleEditor.setEnabled(true);
                    bodyEditor.setEnabled(true);
                    // Text is replaced only when its content differs, so spans from
                    // applyDisplaySettings and the caret survive a resume with no outside change.
                    if (!TextUtils.equals(titleEditor.getText(), localTitle)) {
                        titleEditor.setTextKeepState(localTitle);
                    }
                    if (!TextUtils.equals(bodyEditor.getText(), localBody)) {
                        bodyEditor.setTextKeepState(localBody);
                    }
                    updateLargeNoteBanner();

                    // Inserted after the row's text is in place, replacing any selection.
                    if (pendingText != null) {
                        int start = Math.min(bodyEditor.getSelectionStart(), bodyEditor.getSelectionEnd());
                        int end = Math.max(bodyEditor.getSelectionStart(), bodyEditor.getSelectionEnd());
                        bodyEditor.getText().replace(start, end, pendingText);
                        pendingText = null;
                    }

                    // Treat encrypted field as boolean
                    encrypted = noteCursor.getInt(noteCursor.getColumnIndex("encrypted")) == 1;
                    // A password kept from saved state or dialog 1 unlocks the note again without
                    // asking.
                    if (encrypted && password != null) {
                        decryptBody();
                    }

                    invalidateOptionsMenu();
                    onCursorLoaded(noteCursor);

                    if (autoNumbered) {
                        // Focus is moved after a short delay so it lands once the text is laid
                        // out.
                        handler.postDelayed(() -> bodyEditor.requestFocus(), 250);
                    }

                    // The first load sets the baselines; a restored instance keeps its saved
                    // originals.
                    if (originalTitle == null) {
                        originalTitle = localTitle;
                        originalBody = localBody;
                        wasEncrypted = encrypted;
                    }
                    // Covers a restored instance whose large body could not be read from its cache
                    // file.
                    if (originalBody == null) {
                        originalBody = localBody;
                    }

                    // Encrypted notes stay disabled until the password is entered
                    if (encrypted && !decrypted) {
                        titleEditor.setEnabled(false);
                        bodyEditor.setEnabled(false);
                        if (licenseChecker.isPro()) {
                            showDialog(1);
                        } else {
                            ProHintDialog.showProHintDialog(this);
                            finish();
                        }
                    } else {
                        titleEditor.setEnabled(true);
                        bodyEditor.setEnabled(true);
                    }

                    // Links, markdown and cursor settings are applied only to readable text; a
                    // successful decryptBody applies them itself.
                    if (!encrypted || (encrypted && decrypted)) {
                        applyDisplaySettings();
                    }

                    if (encrypted) {
                        String sdk = Build.VERSION.SDK;
                        try {
                            Integer.parseInt(sdk);
                        } catch (NumberFormatException e) {
                        }
                    }

                    // An open find panel searches again in the reloaded text.
                    if (findReplacePanel != null && findReplacePanel.isVisible()) {
                        findReplacePanel.refreshSearch();
                    }

                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.nav_cursor_failed, Toast.LENGTH_LONG).show();
                noteCursor.close();
                noteCursor = null;
                finish();
                return;
            }
        }

        // Reached when the cursor is null or the row is gone.
        Toast.makeText(this, R.string.error_note_not_found, Toast.LENGTH_LONG).show();
        if (noteCursor != null) {
            noteCursor.close();
        }
        noteCursor = null;
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the note's original values
        outState.putString("title", originalTitle);
        if (originalBody != null && originalBody.length() > 50000) {
            if (!encrypted || !decrypted) {
                File bodyFile = this.bodyFile;
                // Reference comparison: the file is reused only while originalBody is the very
                // String last written; a reload or decryptBody assigns a new String and forces a
                // rewrite.
                if (bodyFile == null || bodyFileContent != originalBody) {
                    if (bodyFile != null) { //delete old file (body updated)
                        bodyFile.delete();
                        this.bodyFile = null;
                        this.bodyFileContent = null;
                    }

                    File bodyFileDir = new File(getCacheDir(), "ori_body");

                    //cleanup old files
                    File[] oldFiles = bodyFileDir.listFiles();
                    if (oldFiles != null) {
                        long staleTime = System.currentTimeMillis() - 604800000L;//one week old
                        for (File oldFile : oldFiles) {
                            if (oldFile.lastModified() < staleTime) {
                                //noinspection ResultOfMethodCallIgnored
                                oldFile.delete();
                            }
                        }
                    }

                    // A random name keeps files of different instances apart.
                    bodyFile = new File(bodyFileDir, UUID.randomUUID().toString());
                    try {
                        bodyFileDir.mkdirs();
                        try (Writer bodyWriter = new OutputStreamWriter(new FileOutputStream(bodyFile), StandardCharsets.UTF_8)) {
                            bodyWriter.write(originalBody);
                        }
                        this.bodyFile = bodyFile;
                        this.bodyFileContent = originalBody;
                    } catch (Throwable e) {
                        // A failed write leaves no file name in the state, so restore finds no
                        // body and onResume reloads it from the row.
                        AppLogger.instance.error(e);
                        //noinspection ResultOfMethodCallIgnored
                        bodyFile.delete();
                        bodyFile = null;
                    }
                }
                if (bodyFile != null) {
                    outState.putString("ORI_BODY_FILE", bodyFile.getName());
                }
            }
        } else {
            outState.putString("body", originalBody);
        }
        outState.putBoolean("ENCRYPTED", encrypted);
        outState.putInt("STATE", launchMode);
        outState.putBoolean("READONLY", readOnly);
        // Always true, so a recreated editor puts both cursors back.
        outState.putBoolean("CURSORPOS", true);
        if (this.bodyEditor != null) {
            outState.putInt("BODY_CURSOR", bodyEditor.getSelectionStart());
        }
        if (this.titleEditor != null) {
            outState.putInt("TITLE_CURSOR", titleEditor.getSelectionStart());
        }
        // The password survives recreation only while the note is unlocked; otherwise null is
        // stored.
        if (encrypted && decrypted) {
            outState.putString("PASSWORD", password);
        } else {
            outState.putString("PASSWORD", null);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (noteCursor == null || noteCursor.isClosed()) {
            noteCursor = getContentResolver().query(noteUri, null, null, null, null);
        } else {
            noteCursor.requery();
        }
        onNoteLoaded();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Deactivated, not closed; onStart and onResume requery it.
        if (noteCursor != null && !noteCursor.isClosed()) {
            noteCursor.deactivate();
        }
    }

    /**
     * Whitespace counts as content; e.g. a body of one space is not empty and is saved, not
     * deleted.
     */
    public boolean isEmptyNote(String title, String body) {
        return (title.length() == 0 && body.length() == 0);
    }

    /**
     * The cursor is closed and nulled before deleting, so a later saveNote cannot write the row
     * back; without a cursor nothing happens.
     */
    public final void deleteNote() {
        if (noteCursor != null) {
            noteCursor.close();
            noteCursor = null;
            getContentResolver().delete(noteUri, null, null);
            titleEditor.setText("");
            bodyEditor.setText("");
        }
    }

    public final void updateLargeNoteBanner() {
        if (largeNoteBanner != null) {
            final int visibility = bodyEditor.length() > 100000 ? View.VISIBLE : View.GONE;
            if (largeNoteBanner.getVisibility() != visibility) {
                largeNoteBanner.setVisibility(visibility);
                // Insets are requested again only when the banner's visibility flips, so the
                // scroll view's padding follows the banner.
                largeNoteBanner.requestApplyInsets();
                View scroll = findViewById(R.id.scroll);
                if (scroll != null) {
                    scroll.requestApplyInsets();
                }
            }
        }
    }

    /**
     * Adds link and wiki spans and markdown rendering to the body, positions the cursor, applies
     * read-only mode and opens the find panel for a highlight query. Spans are redone only when
     * linkifyDirty is set or the settings key changes.
     */
    public final void applyDisplaySettings() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int linkType = 0;
        if (sharedPreferences.getBoolean("linkify_web", false)) {
            // Linkify masks are distinct bits, so adding them works as OR; e.g. web and email give
            // 1 + 2 = 3.
            linkType += Linkify.WEB_URLS;
        }
        if (sharedPreferences.getBoolean("linkify_phone", false)) {
            linkType += Linkify.PHONE_NUMBERS;
        }
        if (sharedPreferences.getBoolean("linkify_map", false)) {
            linkType += Linkify.MAP_ADDRESSES;
        }
        if (sharedPreferences.getBoolean("linkify_email", false)) {
            linkType += Linkify.EMAIL_ADDRESSES;
        }
        final boolean linkifyWikiWords = sharedPreferences.getBoolean("linkify_wikiwords", false);
        final String folder = noteCursor.getString(noteCursor.getColumnIndex("folder"));
        final boolean renderMarkdown = InlineMarkdown.isEnabled(this);
        // Key of mask, wiki flag, folder, markdown flag and text color; a change in any of them,
        // e.g. a new theme color, forces the spans to be rebuilt.
        String newLinkifyState = linkType + "|" + linkifyWikiWords + "|" + folder + "|" + renderMarkdown
                + "|" + bodyEditor.getCurrentTextColor();
        final boolean linkStateChanged = !newLinkifyState.equals(linkifyState);
        if (linkifyDirty || linkStateChanged) {
            if (linkType != 0) {
                Linkify.addLinks(bodyEditor, linkType);
            } else if (linkStateChanged) {
                Editable buffer = bodyEditor.getText();
                if (buffer != null) {
                    URLSpan[] urlSpans = buffer.getSpans(0, buffer.length(), URLSpan.class);
                    for (URLSpan urlSpan : urlSpans) {
                        buffer.removeSpan(urlSpan);
                    }
                }
            }
            // Old wiki spans are removed first so rebuilt spans never stack.
            if (linkifyWikiWords) {
                Editable buffer = bodyEditor.getText();
                WikiLinkSpan[] wikiSpans = buffer.getSpans(0, buffer.length(), WikiLinkSpan.class);
                for (WikiLinkSpan wikiSpan : wikiSpans) {
                    buffer.removeSpan(wikiSpan);
                }
                // CamelCase words become links to notes of the same folder
                Matcher matcher = Pattern.compile("\\b[A-Z]+[a-z0-9]+[A-Z][A-Za-z0-9]+\\b").matcher(buffer);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // INCLUSIVE_EXCLUSIVE: text typed at the start of a word joins its span, text
                    // typed at the end does not.
                    buffer.setSpan(new WikiLinkSpan(Objects.requireNonNull(matcher.group(0)), folder), start, end,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else if (linkStateChanged) {
                Editable buffer = bodyEditor.getText();
                if (buffer != null) {
                    WikiLinkSpan[] wikiSpans = buffer.getSpans(0, buffer.length(), WikiLinkSpan.class);
                    for (WikiLinkSpan wikiSpan : wikiSpans) {
                        buffer.removeSpan(wikiSpan);
                    }
                }
            }
            if (!renderMarkdown) {
                bodyEditor.setInlineMarkdownEnabled(false);
            } else {
                InlineMarkdownFormatter markdownWatcher = bodyEditor.markdownWatcher;
                boolean markdownActive = markdownWatcher.isAttached();
                if (!markdownActive) {
                    bodyEditor.setInlineMarkdownEnabled(true);
                } else if (linkStateChanged && markdownActive) {
                    markdownWatcher.formatAll();
                }
            }
            linkifyDirty = false;
            linkifyState = newLinkifyState;
        }
        // Arrow-key movement is set on every run, also after the link steps above.
        bodyEditor.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        // Values below -1 jump the cursor: -3 to the stored cursor_pos, -4 to the end, any other
        // to the start; -1 leaves it as is.
        int displayMode = Integer.valueOf(sharedPreferences.getString("cursor_position", "-1"));
        if (launchMode == 1) {
            displayMode = -1;
        }
        // Saved positions win once, out-of-range ones are dropped, and the preference is skipped
        // for this run.
        if (restoreCursor) {
            restoreCursor = false;
            if (bodyCursorPos >= 0 && bodyCursorPos <= bodyEditor.length()) {
                bodyEditor.setSelection(bodyCursorPos);
            }
            bodyCursorPos = -1;
            if (titleCursorPos >= 0 && titleCursorPos <= titleEditor.length()) {
                titleEditor.setSelection(titleCursorPos);
            }
            titleCursorPos = -1;
            displayMode = -1;
        }
        int selectUpFromPos = 0;
        if (displayMode < -1) {
            if (displayMode == -3) {
                selectUpFromPos = noteCursor.getInt(noteCursor.getColumnIndex("cursor_pos"));
                // A stored position outside the text goes to the end; e.g. 500 in a 120-character
                // body gives 120.
                if (selectUpFromPos < 0 || selectUpFromPos >= bodyEditor.length()) {
                    selectUpFromPos = bodyEditor.length();
                }
            } else if (displayMode == -4) {
                selectUpFromPos = bodyEditor.length();
            }
            final int cursorPos = selectUpFromPos;
            // Delayed so selection and scrolling run after the text has been laid out.
            handler.postDelayed(() -> {
                // At 0, the first character is selected and the selection collapsed again.
                if (cursorPos == 0) {
                    bodyEditor.setSelection(bodyEditor.length() > 0 ? 1 : 0);
                    bodyEditor.extendSelection(0);
                }
                bodyEditor.setSelection(cursorPos);
                bodyEditor.requestFocus();
                bodyEditor.scrollToCursor((ScrollView) findViewById(R.id.scroll));
            }, 200L);
        }
        // Applied on every run, since onPause and decryptBody leave the editors writable.
        if (readOnly) {
            enableReadOnly();
        } else {
            enableEditing();
        }

        // Runs on every display pass while the query is set, reopening the panel with it.
        if (highlightQuery != null) {
            showFindPanel(highlightQuery);
        }
    }

    /**
     * The editor holds the Base64 ciphertext from the row; it is decoded and decrypted with
     * password. On success the plain text replaces it and becomes originalBody; on failure the
     * editors stay disabled and decrypted is false.
     */
    public final void decryptBody() {
        byte[] bodyBytes = bodyEditor.getText().toString().getBytes();
        if (bodyBytes != null && bodyBytes.length != 0) {
            bodyBytes = Base64.decode(bodyBytes, Base64.DEFAULT);
        }

        new CryptoCodes((byte) 2);
        CryptoCodes.initCipher(password);
        try {
            if (CryptoCodes.password == null) {
                throw new Exception("Must call setPassword before runing decrypt.");
            }
            CryptoCodes.cipher.init(Cipher.DECRYPT_MODE, CryptoCodes.secretKey, CryptoCodes.pbeParams);
            final byte[] decodedBytes = CryptoCodes.cipher.doFinal(bodyBytes);
            String newBody = new String(decodedBytes);
            decrypted = true;
            // Editing is enabled first; applyDisplaySettings below sets read-only mode again if
            // readOnly is on.
            enableEditing();
            titleEditor.setEnabled(decrypted);
            bodyEditor.setEnabled(decrypted);
            if (findReplacePanel != null) {
                findReplacePanel.updateSearchBarVisibility();
            }
            bodyEditor.setText(newBody);
            // With plain text as the baseline, a later save writes only when the user changes it,
            // or when forceSave is set.
            originalBody = newBody;
            applyDisplaySettings();
        } catch (Exception e) {
            Toast.makeText(this, R.string.noenc_bad_password, Toast.LENGTH_LONG).show();
            decrypted = false;
            titleEditor.setEnabled(false);
            bodyEditor.setEnabled(decrypted);
            if (findReplacePanel != null) {
                findReplacePanel.updateSearchBarVisibility();
            }
        }

        invalidateOptionsMenu();
    }

    /**
     * Saves, joins the checklist items in getSortOrder order into a body with a newline after
     * each, e.g. "a" and "b" give "a\nb\n", stores it as a type 0 note, deletes the items and
     * reopens the note.
     */
    public void convertChecklistToText() {
        saveNote();
        StringBuilder bodyText = new StringBuilder();
        ContentResolver resolver = getContentResolver();
        // getSortOrder() indexes ChecklistItem.SORT_ORDERS, so an override must return a valid
        // index.
        Cursor items = resolver.query(Uri.withAppendedPath(noteUri, "checklistitems"), null, null, null, ChecklistItem.SORT_ORDERS[getSortOrder()]);
        if (items != null) {
            if (items.moveToFirst()) {
                do {
                    bodyText.append(items.getString(items.getColumnIndex("item_text")));
                    bodyText.append('\n');
                } while (items.moveToNext());
            }
            items.close();
        }
        ContentValues values = new ContentValues();
        values.put("body", bodyText.toString());
        values.put("type", 0);
        getContentResolver().update(noteUri, values, null, null);
        // The items are deleted only after the body holding their text is written.
        getContentResolver().delete(Uri.withAppendedPath(noteUri, "checklistitems"), null, null);
        openAndClose();
    }

    /**
     * Starts a fresh edit of the same note and closes this editor; nulling the cursor stops
     * onPause's saveNote from writing the old editor text over the converted row.
     */
    public final void openAndClose() {
        NoteSticker.stickNote(this, noteUri, true);
        final Intent i = new Intent(Intent.ACTION_EDIT, noteUri);
        startActivity(i);
        if (noteCursor != null) {
            noteCursor.close();
        }
        noteCursor = null;
        finish();
    }

    /**
     * Each action gets this activity and a distinct code; onCreateOptionsMenu adds them and
     * onOptionsItemSelected dispatches on their ids.
     */
    public final NoteActionItem deleteAction = new NoteActionItem(this, (byte) 15, false);
    public final NoteActionItem placeholderAction = new NoteActionItem(this, (byte) 0, false);
    public final NoteActionItem shareAction = new NoteActionItem(this, (byte) 1, (byte) 0);
    public final NoteActionItem moveAction = new NoteActionItem(this, (byte) 2, '\0');
    public final NoteActionItem reminderAction = new NoteActionItem(this, (byte) 3, false);
    public final NoteActionItem exportAction = new NoteActionItem(this, (byte) 4);
    public final NoteActionItem convertAction = new NoteActionItem(this, (byte) 5, false);
    public final NoteActionItem lockAction = new NoteActionItem(this, (byte) 6, '\0');
    public final NoteActionItem tagAction = new NoteActionItem(this, (byte) 7, '\0');
    public final NoteActionItem findAction = new NoteActionItem(this, (byte) 8);
    public final NoteActionItem checklistAction = new NoteActionItem(this, (byte) 9, (byte) 0);
    public final NoteActionItem copyAction = new NoteActionItem(this, (byte) 10, (byte) 0);
    public final NoteActionItem encryptAction = new NoteActionItem(this, (byte) 11, false);
    public final NoteActionItem speechAction = new NoteActionItem(this, (byte) 12, '\0');
    public final NoteActionItem undoAction = new NoteActionItem(this, (byte) 13, '\0');
    public final NoteActionItem redoAction = new NoteActionItem(this, (byte) 14, '\0');

    /**
     * Saves, then turns each non-empty body line into a checklist item and clears the editor. A
     * line starting with "[X]  " gives checked 1, one with five spaces gives -1 when checked is
     * true, others give 0; a recognised five-character prefix is removed.
     */
    public final void importChecklistItems(boolean checked) {
        saveNote();
        String[] items = bodyEditor.getText().toString().split("\n");
        bodyEditor.setText("");
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();
        for (int i = 0; i < items.length; i++) {
            if (items[i].length() > 0) {
                String itemText = items[i];
                int checkedState;
                if (!itemText.startsWith("     ")
                        && !itemText.startsWith("[ ]  ")
                        && !itemText.startsWith("[X]  ")) {
                    checkedState = 0;
                } else {
                    // E.g. "     Milk" with checked true gives "Milk" with -1, "[ ]  Milk" gives
                    // "Milk" with 0.
                    checkedState = items[i].startsWith("     ") && checked ? -1 : 0;
                    if (itemText.startsWith("[X]  ")) {
                        checkedState = 1;
                    }
                    itemText = itemText.substring(5);
                }
                // One ContentValues is reused; both keys are overwritten for each line before the
                // insert.
                values.put("item_text", itemText);
                values.put("checked", checkedState);
                resolver.insert(Uri.withAppendedPath(noteUri, "checklistitems"), values);
            }
        }
    }


    /**
     * The choice of dialog 4, by its label's string id: to a text note, a checklist (type 4) or
     * a durable checklist (type 5). The note's lines become items, the note loses its encryption
     * and the editor of the new type opens.
     */
    public final void convertTo(int labelId) {
        if (labelId == R.string.single_sort_undo_items) {
            AnalyticsHelper.getInstance().logNoteConvert(noteType, 0);
            convertChecklistToText();
        } else if (labelId == R.string.single_sort_ult_items || labelId == R.string.single_sort_ult_ults) {
            // The first conversion label gives type 4, the second type 5.
            int type = labelId == R.string.single_sort_ult_items ? 4 : 5;
            AnalyticsHelper.getInstance().logNoteConvert(noteType, type);
            saveNote();
            // Only the plain text editor turns its body lines into items; the checklist editors
            // already have them.
            if (getClass().equals(EditTextNote.class)) {
                importChecklistItems(type == 5);
            }
            if (type == 4 && getClass().equals(EditDurableChecklistNote.class)) {
                // Items stored with checked -1 (not needed) become open ones.
                ContentValues unchecked = new ContentValues();
                unchecked.put("checked", 0);
                getContentResolver().update(Uri.withAppendedPath(noteUri, "checklistitems"), unchecked,
                        "note_id=? AND checked=?", new String[]{noteUri.getPathSegments().get(1), String.valueOf(-1)});
            }
            ContentValues values = new ContentValues();
            values.put("type", type);
            // The converted note is stored unencrypted.
            values.put("encrypted", 0);
            getContentResolver().update(noteUri, values, null, null);
            openAndClose();
        }
    }

    /** Whether the body is long enough to scroll, for the jump to top and bottom actions. */
    public final boolean canScroll() {
        View scroll = findViewById(R.id.scroll);
        // -1 checks upward and 1 downward; a view that cannot move either way, or a missing scroll
        // view, gives false.
        return scroll != null && (scroll.canScrollVertically(1) || scroll.canScrollVertically(-1));
    }

    /** Pads a view by the system bars' top and/or bottom inset in the edge-to-edge layout. */
    public final OnApplyWindowInsetsListener insetsPadding(boolean top, boolean bottom) {
        return (v, insets) -> {
            // Outside edge-to-edge nothing is padded; insets are always returned unconsumed so
            // other listeners still get them.
            if (ChecklistUtils.isEdgeToEdge(this)) {
                androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
                // Keyboard and system bar insets are combined; a side not asked for is passed as
                // null.
                ChecklistUtils.updatePadding(v, top ? Integer.valueOf(bars.top) : null, bottom ? Integer.valueOf(bars.bottom) : null);
            }
            return insets;
        };
    }
}
