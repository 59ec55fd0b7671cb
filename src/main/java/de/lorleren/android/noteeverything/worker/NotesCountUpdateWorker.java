/*
 * Records the note count as a bucketed analytics user property. d queries the count URI, excluding
 * folder "▼", and reads column 0 of the first row, using 0 when the cursor is null or has no row.
 * It then sets "notes_count" to the matching range from AnalyticsTracker.noteCountRanges, written
 * as "low-high".
 */
package de.lorleren.android.noteeverything.worker;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.NotesProviderContract;
import unnamed.AnalyticsTracker;
import unnamed.SuccessResult;

public final class NotesCountUpdateWorker extends Worker {

   @Override
   public final SuccessResult d() {
      Cursor cursor = this.a.getContentResolver().query(
              NotesProviderContract.NOTES_COUNT_URI,
              (String[])null,
              "folder!=?",
              new String[]{"▼"}, null);

      int result;
      if (cursor != null) {
         if (cursor.moveToNext()) {
            result = cursor.getInt(0);
         } else {
            result = 0;
         }

         cursor.close();
      } else {
         result = 0;
      }

      AnalyticsTracker tracker = AnalyticsTracker.instance;
      Pair[] ranges = AnalyticsTracker.noteCountRanges;
      Pair range = ranges[0];

      // pick the range containing the count, falling back to the first one
      for (Pair candidate : ranges) {
         if (result >= (Integer)candidate.first && result <= (Integer)candidate.second) {
            range = candidate;
            break;
         }
      }

      tracker.backend.setUserProperty("notes_count", range.first + "-" + range.second);
      return new SuccessResult();
   }

   public NotesCountUpdateWorker(Context context, WorkerParameters params) {
      super(context, params);
   }
}
