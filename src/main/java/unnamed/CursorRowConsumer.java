/*
 * Consumes database cursor rows one at a time and writes their columns into the target object
 * given at construction, with the action byte choosing the row layout. Action 0 builds an offset
 * entry in a map, keyed by the row's integer id. Action 1 sets a one-element flag array when a row
 * names BUILD_OVERLAYS. Any other action fills a globals row in place.
 */
package unnamed;

import android.database.Cursor;

import java.util.HashMap;

public final class CursorRowConsumer implements ValueConsumer {
    // Selects which kind of row this consumer reads
    public final byte action;
    public final Object target;

    public CursorRowConsumer(Object obj, byte b) {
        this.action = b;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        byte b = this.action;
        Object obj2 = this.target;
        switch (b) {
            case 0:
                HashMap hashMap = (HashMap) obj2;
                Cursor cursor = (Cursor) obj;
                int i = cursor.getInt(0);
                long j = cursor.getLong(1);
                // Columns 2 and 3 (a long and an int) form a time point, which becomes the version
                // of the read offset together with the key parsed from column 4 and the int in
                // column 5.
                TimePoint time = new TimePoint(cursor.getLong(2), cursor.getInt(3));
                RecordKey key = new RecordKey(WorkTagUtils.parse(cursor.getString(4)));
                ReadOffset offset = new ReadOffset(new VersionStamp(time), key, cursor.getInt(5));
                // A later row with the same id replaces the earlier entry.
                hashMap.put(Integer.valueOf(i), new OffsetEntry(j, offset));
                return;
            case 1:
                Boolean[] boolArr = (Boolean[]) obj2;
                Cursor cursor2 = (Cursor) obj;
                try {
                    // The flag is only ever set, never cleared, so one matching row among many
                    // leaves it true.
                    if ("BUILD_OVERLAYS".equals(cursor2.getString(0))) {
                        boolArr[0] = Boolean.TRUE;
                        return;
                    }
                    return;
                } catch (IllegalArgumentException e) {
                    Failures.fail("SQLitePersistence.DataMigration failed to parse: %s", e);
                    throw null;
                }
            default:
                GlobalsRow row = (GlobalsRow) obj2;
                Cursor cursor3 = (Cursor) obj;
                // getClass works as a null check, so a null target throws before any field is
                // written.
                row.getClass();
                row.id = cursor3.getInt(0);
                row.count = cursor3.getInt(1);
                row.version = new VersionStamp(new TimePoint(cursor3.getLong(2), cursor3.getInt(3)));
                row.sequenceNumber = cursor3.getLong(4);
                return;
        }
    }
}
