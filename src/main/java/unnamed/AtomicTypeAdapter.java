/*
 * Reads a value through a delegate adapter and wraps it according to kind: 0 builds an
 * AtomicLongArray from an array of numbers, 1 builds an AtomicLong from one number, and any other
 * kind returns the delegate's result unchanged.
 */
package unnamed;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

public final class AtomicTypeAdapter extends ValueAdapter {

    public final ValueAdapter delegate;

    public final byte kind;

    public AtomicTypeAdapter(ValueAdapter delegate, byte kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object read(ValueReader origin) throws UnknownHostException, ReaderException {
        byte kind = this.kind;
        ValueAdapter delegate = this.delegate;
        switch(kind) {
            case 0:
                // Elements are buffered in a list because the array length is known only after
                // endArray.
                ArrayList list = new ArrayList();
                origin.beginArray();

                while(origin.hasNext()) {
                    Object unsafeValue = ((NumberAdapter)delegate).read(origin);
                    // A null element aborts the read, with the reader's path in the message.
                    if(unsafeValue == null) {
                        throw new ReadException("null is not a valid AtomicLongArray element; at path "
                                .concat(origin.getPath(true)), (byte) 6);
                    }

                    list.add(((Number)unsafeValue).longValue());
                }

                origin.endArray();
                int size = list.size();
                AtomicLongArray array = new AtomicLongArray(size);

                // Copies in order, so input [4, 7] yields an AtomicLongArray with 4 at index 0 and
                // 7 at index 1.
                for (int count = 0; count < size; count++) {
                    array.set(count, ((Number)list.get(count)).longValue());
                }

                return array;
            case 1:
                Object value = ((NumberAdapter)delegate).read(origin);
                return new AtomicLong(((Number)value).longValue());
            default:
                Object tmp = ((ValueAdapter)delegate).read(origin);
                return tmp;
        }
    }
}
