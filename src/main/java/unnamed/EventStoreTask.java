/*
 * Runs one of two database jobs on an EventStore as a Supplier, chosen by mode, and each job runs
 * inside its own transaction. Mode 0 reads the stored dropped-event counts and returns them; any
 * other mode purges old events and returns the number of rows it deleted.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public final class EventStoreTask implements Supplier {

   public final byte mode;
   public final EventStore store;


   public EventStoreTask(EventStore store, byte mode) {
      this.mode = mode;
      this.store = store;
   }

   @Override
   public final Object get() {
      int mode = this.mode;
      EventStore store = this.store;
      switch(mode) {
      case 0:
         // The builder and counts map are handed, together with the store, to the CursorReader
         // that reads log_event_dropped; the reader's result is the DroppedEventCounts returned.
         EventRecordBuilder builder = new EventRecordBuilder((byte)5, false);
         builder.timeWindow = null;
         builder.entries = new ArrayList();
         builder.totals = null;
         builder.namespace = "";
         HashMap counts = new HashMap();
         SQLiteDatabase database = store.getDatabase();
         database.beginTransaction();

         DroppedEventCounts result;
         try {
            result = (DroppedEventCounts)EventStore.readCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new CursorReader(store, counts, builder, (byte)18));
            // If readCursor throws, the transaction ends without being marked successful and the
            // exception propagates.
            database.setTransactionSuccessful();
         } finally {
            database.endTransaction();
         }

         return result;
      default:
         // Deletes events older than the configured maximum age and records them as dropped
         long cutoff = store.clock.getTime() - store.config.maxAgeMs;
         SQLiteDatabase db = store.getDatabase();
         db.beginTransaction();

         int deleted;
         try {
            String[] args = new String[]{String.valueOf(cutoff)};
            // The per-transport count runs before the delete, in the same transaction and with the
            // same cutoff argument, so the recorded drops match the deleted rows.
            Cursor cursor = db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args);

            try {
               while(cursor.moveToNext()) {
                  int count = cursor.getInt(0);
                  String transportName = cursor.getString(1);
                  store.recordDroppedEvents(count, DropReason.MESSAGE_TOO_OLD, transportName);
               }
            } finally {
               cursor.close();
            }

            deleted = db.delete("events", "timestamp_ms < ?", args);
            db.setTransactionSuccessful();
         } finally {
            db.endTransaction();
         }

         return Integer.valueOf(deleted);
      }
   }
}
