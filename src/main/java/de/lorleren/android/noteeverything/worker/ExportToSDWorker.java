/*
 * Exports notes to a user-chosen document tree as one text file per note. doWork reads the target
 * URI from the input data and checks that the tree exists and that write access is granted. It
 * then queries the notes provider, deletes earlier export files and writes each note to a new
 * "text{id}_{safe title}" file, updating the progress notification as it goes. toSafeFileName
 * builds the title part using the greekToLatin map filled in the constructor. Every path ends in a
 * success result and isRetryable is false, so failures are reported only in the notification and
 * the log.
 */
package de.lorleren.android.noteeverything.worker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import de.lorleren.android.noteeverything.R;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import unnamed.NotesProviderContract;
import unnamed.DocumentColumnReader;
import unnamed.AnalyticsTracker;
import unnamed.Continuation2;
import unnamed.MapUtils;
import unnamed.ListCopier;
import unnamed.StringUtils;
import unnamed.KeyValuePair;
import unnamed.SuccessResult;
import unnamed.StorageUris;
import unnamed.StringUtils2;
import unnamed.NotificationHelper;
import unnamed.AppLogger;
import unnamed.VoiceNoteState;

public final class ExportToSDWorker extends BaseWorker {

   /**
    * Maps each single-character Greek string, including final sigma and the accented forms, to a
    * Latin string. toSafeFileName looks entries up by String.valueOf(char), so characters without
    * an entry pass through unchanged.
    */
   public final Map greekToLatin;

   @Override
   public final boolean isRetryable() {
      return false;
   }

   @Override
   public final Object doWork(Continuation2 continuation) {
      // A missing key becomes the empty string, which parses to a Uri equal to Uri.EMPTY and so
      // takes the error branch below.
      String targetUriString = this.b.b.getString("targetUri");
      if (targetUriString == null) {
         targetUriString = "";
      }
      Uri targetUri = Uri.parse(targetUriString);

      if (StringUtils.areEqual(targetUri, Uri.EMPTY)) {
         this.setProgress(0);
         this.setMax(0);
         this.title = this.a.getString(R.string.notification_something_went_wrong, targetUriString);
         this.updateNotification();
         AppLogger.INSTANCE.logError(new Exception("ExportToSDWorker: targetUri is empty"));
         return new SuccessResult();
      } else {
         VoiceNoteState targetFile = null;

         try {
            // Any exception here leaves targetFile null, which sends the method to the error
            // notification at the end.
            targetFile = NotificationHelper.fromTreeUri(this.a, targetUri);
         } catch (Exception ignored) {
            // an unusable target is reported below
         }

         // Mode 2 is the write URI permission flag and 0 is PERMISSION_GRANTED, so the export only
         // goes ahead when write access to the tree is granted.
         if (targetFile != null && targetFile.exists() && targetFile.context.checkCallingOrSelfUriPermission(targetFile.uri, 2) == 0) {
            String mime = DocumentColumnReader.queryString(targetFile.context, targetFile.uri, "mime_type");
            int flags = (int) DocumentColumnReader.queryLong(targetFile.context, targetFile.uri, "flags", 0L);
            // the target has to be deletable, a directory that allows creating files, or writable
            if (!TextUtils.isEmpty(mime) && ((flags & 4) != 0 || "vnd.android.document/directory".equals(mime) && (flags & 8) != 0 || !TextUtils.isEmpty(mime) && (flags & 2) != 0)) {
               this.setProgress(0);
               // The maximum stays -1 while the query and the cleanup run, and is replaced by the
               // note count once cleanup is done.
               this.setMax(-1);
               // Selects only notes with type 0 whose folder is not "▼". Columns are read back by
               // position, so the projection order _id, title, body must match the getLong(0),
               // getString(1) and getString(2) calls below.
               Cursor cursor = this.a.getContentResolver().query(NotesProviderContract.NOTES_URI, new String[]{"_id", "title", "body"}, "type=? AND folder!=?", new String[]{String.valueOf(0), "▼"}, (String)null);

               if (cursor != null) {
                  try {
                     int cnt = cursor.getCount();
                     if (cnt > 0) {
                        // Cleanup runs only when there is at least one note to export, so an empty
                        // query leaves old export files in place.
                        NotificationHelper[] files = targetFile.listFiles();
                        int filesLength = files.length;

                        int i;
                        // remove text files left over from earlier exports
                        for(i = 0; i < filesLength; ++i) {
                           NotificationHelper f = files[i];
                           String fileName = f.getName();
                           // Only files named as exports (text{id}_ and a ".txt" ending) are
                           // deleted; other files in the target are kept.
                           if (fileName != null && fileName.matches("text\\d+_.*\\.txt")) {
                              String name = f.getName();
                              if (name != null) {
                                 if (StringUtils2.endsWith(name, ".txt", false)) {
                                    f.delete();
                                 }
                              }
                           }
                        }

                        i = cursor.getCount();
                        this.setMax(i);
                        this.setProgress(0);

                        // From here i counts only notes written without an IOException, while the
                        // progress counter advances for every note.
                        i = 0;
                        String encoding = this.getStringRes(R.string.unicode);

                        while(cursor.moveToNext()) {
                           long id = cursor.getLong(0);
                           String title = cursor.getString(1);
                           String body = cursor.getString(2);


                           String filename = "";
                           try {
                              // The note id keeps names distinct even when two titles reduce to
                              // the same safe name; note 12 titled "Αθήνα!" becomes
                              // "text12_Athina_".
                              filename = "text" + id + '_' + this.toSafeFileName(title);

                              Uri noteFileUri = StorageUris.DEFAULT_URI;
                              NotificationHelper noteFile = targetFile.createFile("text/plain", filename);
                              ParcelFileDescriptor pfd = this.a.getContentResolver().openFileDescriptor(((VoiceNoteState) noteFile).uri, "w");
                              // The auto-close stream closes the descriptor opened in "w" mode
                              // when the try-with-resources block ends, even if a write fails.
                              try (ParcelFileDescriptor.AutoCloseOutputStream didOpen = new ParcelFileDescriptor.AutoCloseOutputStream(pfd)) {

                              // encoding is a charset name taken from a string resource. An
                              // unknown name throws UnsupportedEncodingException, which is an
                              // IOException and so is handled per note like any other write
                              // failure.
                              OutputStreamWriter outputstreamwriter = new OutputStreamWriter(didOpen, encoding);
                              BufferedWriter bufferedWriter = new BufferedWriter(outputstreamwriter);
                              // The file holds the title, one newline, then the body, with no
                              // trailing newline.
                              bufferedWriter.write(title);
                              bufferedWriter.write("\n");
                              bufferedWriter.write(body);
                              bufferedWriter.close();
                              }
                              ++i;

                           } catch (IOException e) {
                              AppLogger.INSTANCE.log("Tried to export a note to filename: " + filename);
                              AppLogger.INSTANCE.log("Target file: " + targetFile);
                              AppLogger.INSTANCE.logError(e);
                              this.title = this.getStringRes(R.string.something_went_wrong) + ": " + e.getMessage();
                              this.updateNotification();
                           }

                           this.setProgress(this.progress + 1);
                        }

                        // The completion title is set only when every note was written; otherwise
                        // the last error title stays, while analytics still receive the number
                        // actually written.
                        if (i == cursor.getCount()) this.title = this.getStringRes(R.string.all_notes_exported);
                        this.updateNotification();
                        AnalyticsTracker.instance.logNotesExported(i);
                     } else {
                        this.text = this.getStringRes(R.string.no_notes_to_export);
                        this.updateNotification();
                        this.setProgress(1);
                        this.setMax(1);
                     }
                  } catch (Exception e) {
                     this.setProgress(0);
                     this.setMax(0);
                     this.title = this.getStringRes(R.string.generic_error_no_notes_exported) + ": " + e.getMessage();
                     this.updateNotification();
                     AppLogger.INSTANCE.logError(e);
                  } finally {
                     cursor.close();
                  }
               }

               return new SuccessResult();
            }
         }

         // Reached when the tree could not be resolved, does not exist, lacks write permission, or
         // fails the MIME and flag check. The message names the target by its document name when
         // there is one, otherwise by the URI's last path segment.
         this.setProgress(0);
         this.setMax(0);
         String displayName;
         if (targetFile != null) {
            displayName = targetFile.getName();
            if (displayName != null) {
               this.title = this.a.getString(R.string.notification_something_went_wrong, displayName);
               this.updateNotification();
               return new SuccessResult();
            }
         }

         displayName = targetUri.getLastPathSegment();
         this.title = this.a.getString(R.string.notification_something_went_wrong, displayName);
         this.updateNotification();
         return new SuccessResult();
      }
   }

   /**
    * Turns a note title into a file-name part of at most 100 characters made only of ASCII
    * letters, digits and underscores. Greek letters are first mapped through greekToLatin. NFD
    * normalisation then splits accented letters into a base letter plus combining marks, and
    * \p{Mn} removes the marks, so "é" and the mapped "ē" both end as "e". Every remaining char
    * outside a-z, A-Z and 0-9 becomes one "_", so a surrogate pair gives two. For example,
    * "Αθήνα!" maps to "Athina!" and returns "Athina_", and an empty title returns "".
    */
   public final String toSafeFileName(String s) {
      ArrayList list = new ArrayList(s.length());

      for(int i = 0; i < s.length(); ++i) {
         char c = s.charAt(i);
         // List entries are either a mapped String or the original Character; joinToString turns
         // both into text.
         list.add(greekToLatin.getOrDefault(String.valueOf(c), c));
      }
      // join without separator, the remaining parameters keep their defaults
      String latinString = ListCopier.joinToString(list, "", null, null, null, 62);
      String normalized = Normalizer.normalize(latinString, Normalizer.Form.NFD);
      Pattern diacriticPattern = Pattern.compile("\\p{Mn}+");
      String clean = diacriticPattern.matcher(normalized).replaceAll("");
      StringBuilder result = new StringBuilder();
      int counter = 0;
      // The cap applies to the output, and each input char appends exactly one char, so the result
      // never exceeds 100 characters.
      while(result.length() < 100 && counter < clean.length()) {
         char c = clean.charAt(counter);

         // ASCII ranges: 97 to 122 is a-z, 48 to 57 is 0-9, 65 to 90 is A-Z.
         boolean shouldAppend = (97 <= c && c < 123) || (48 <= c && c < 58) || (65 <= c && c < 91);
         if (shouldAppend) {
            result.append(c);
         } else {
            result.append("_");
         }
         ++counter;
      }
      return result.toString();
   }

   public ExportToSDWorker(Context context, WorkerParameters params) {
      super(context, params);
      super.title = super.getStringRes(R.string.notification_text_export);
      super.updateNotification();

      greekToLatin = MapUtils.mapOf(new KeyValuePair[]{
            new KeyValuePair("α", "a"),
            new KeyValuePair("Α", "A"),
            new KeyValuePair("β", "b"),
            new KeyValuePair("Β", "B"),
            new KeyValuePair("γ", "g"),
            new KeyValuePair("Γ", "G"),
            new KeyValuePair("δ", "d"),
            new KeyValuePair("Δ", "D"),
            new KeyValuePair("ε", "e"),
            new KeyValuePair("Ε", "E"),
            new KeyValuePair("ζ", "z"),
            new KeyValuePair("Ζ", "Z"),
            new KeyValuePair("η", "ē"),
            new KeyValuePair("Η", "Ē"),
            new KeyValuePair("θ", "th"),
            new KeyValuePair("Θ", "Th"),
            new KeyValuePair("ι", "i"),
            new KeyValuePair("Ι", "I"),
            new KeyValuePair("κ", "k"),
            new KeyValuePair("Κ", "K"),
            new KeyValuePair("λ", "l"),
            new KeyValuePair("Λ", "L"),
            new KeyValuePair("μ", "m"),
            new KeyValuePair("Μ", "M"),
            new KeyValuePair("ν", "n"),
            new KeyValuePair("Ν", "N"),
            new KeyValuePair("ξ", "x"),
            new KeyValuePair("Ξ", "X"),
            new KeyValuePair("ο", "o"),
            new KeyValuePair("Ο", "O"),
            new KeyValuePair("π", "p"),
            new KeyValuePair("Π", "P"),
            new KeyValuePair("ρ", "r"),
            new KeyValuePair("Ρ", "R"),
            new KeyValuePair("σ", "s"),
            new KeyValuePair("Σ", "S"),
            new KeyValuePair("ς", "s"),
            new KeyValuePair("τ", "t"),
            new KeyValuePair("Τ", "T"),
            new KeyValuePair("υ", "u"),
            new KeyValuePair("Υ", "U"),
            new KeyValuePair("φ", "ph"),
            new KeyValuePair("Φ", "Ph"),
            new KeyValuePair("χ", "ch"),
            new KeyValuePair("Χ", "Ch"),
            new KeyValuePair("ψ", "ps"),
            new KeyValuePair("Ψ", "Ps"),
            new KeyValuePair("ω", "ō"),
            new KeyValuePair("Ω", "Ō"),
            new KeyValuePair("ά", "a"),
            new KeyValuePair("Ά", "A"),
            new KeyValuePair("έ", "e"),
            new KeyValuePair("Έ", "E"),
            new KeyValuePair("ή", "i"),
            new KeyValuePair("Ή", "I"),
            new KeyValuePair("ί", "i"),
            new KeyValuePair("Ί", "I"),
            new KeyValuePair("ό", "o"),
            new KeyValuePair("Ό", "O"),
            new KeyValuePair("ύ", "u"),
            new KeyValuePair("Ύ", "U"),
            new KeyValuePair("Ώ", "O"),
            new KeyValuePair("ώ", "o")
      });
   }
}
