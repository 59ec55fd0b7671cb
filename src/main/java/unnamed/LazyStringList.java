/*
 * A list of strings whose elements may be stored as String, ByteChunk or byte[] and are decoded as
 * UTF-8 only when read. get writes a decoded element back in place when its bytes are valid UTF-8,
 * so later reads skip decoding. remove and set return the decoded form of the element they replace
 * or drop. Every mutator calls ensureMutable first, and the no-arg instance wraps the shared empty
 * list.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class LazyStringList extends GuardedList implements RandomAccess, LazyStringSource {

    public final List list;

    static {
        new LazyStringList();
    }

    public LazyStringList() {
        super(false);
        this.list = Collections.EMPTY_LIST;
    }

    @Override 
    public final void add(int i, Object obj) {
        String str = (String) obj;
        ensureMutable();
        this.list.add(i, str);
        this.modCount++;
    }

    @Override 
    public final boolean addAll(int i, Collection collection) {
        ensureMutable();
        // Another lazy source is read through its unmodifiable view, so its raw elements are
        // copied as stored, without decoding.
        if (collection instanceof LazyStringSource) {
            collection = ((LazyStringSource) collection).asUnmodifiableList();
        }
        boolean addAll = this.list.addAll(i, collection);
        this.modCount++;
        return addAll;
    }

    @Override 
    public final void clear() {
        ensureMutable();
        this.list.clear();
        this.modCount++;
    }

    /**
     * Decodes on demand. Example: a valid 3-byte ByteChunk at index 2 is decoded and the String is
     * written back to index 2, so the next get returns it directly. Bytes that fail validation are
     * decoded with replacement characters and left raw, so every get decodes them again.
     */
    @Override 
    public final String get(int i) {
        List list = this.list;
        Object obj = list.get(i);
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof ByteChunk) {
            ByteChunk chunk = (ByteChunk) obj;
            Charset charset = TextCharsets.UTF_8;
            String string = chunk.size() == 0 ? "" : new String(chunk.bytes, 0, chunk.size(), charset);
            byte[] bytes = chunk.bytes;
            int size = chunk.size();
            Utf8Support.validator.getClass();
            if (Utf8Validator.isValid(bytes, 0, size)) {
                list.set(i, string);
            }
            return string;
        }
        // An element that is neither a String nor a ByteChunk is taken to be a byte array; any
        // other type fails the cast.
        byte[] rawBytes = (byte[]) obj;
        String str = new String(rawBytes, TextCharsets.UTF_8);
        Utf8Support.validator.getClass();
        if (Utf8Validator.isValid(rawBytes, 0, rawBytes.length)) {
            list.set(i, str);
        }
        return str;
    }

    @Override 
    public final LazyStringSource getUnmodifiableView() {
        if (this.isMutable) {
            return new UnmodifiableStringView(this);
        }
        return this;
    }

    @Override 
    public final Object remove(int i) {
        ensureMutable();
        // The removed element is decoded for the return value without validation, since it no
        // longer lives in the list.
        Object remove = this.list.remove(i);
        this.modCount++;
        if (remove instanceof String) {
            return (String) remove;
        }
        if (remove instanceof ByteChunk) {
            ByteChunk chunk = (ByteChunk) remove;
            Charset charset = TextCharsets.UTF_8;
            return chunk.size() == 0 ? "" : new String(chunk.bytes, 0, chunk.size(), charset);
        }
        return new String((byte[]) remove, TextCharsets.UTF_8);
    }

    @Override 
    public final boolean addAll(Collection collection) {
        // Appends by inserting at the current size.
        return addAll(this.list.size(), collection);
    }

    @Override 
    public final Object set(int i, Object obj) {
        String str = (String) obj;
        ensureMutable();
        Object obj2 = this.list.set(i, str);
        if (obj2 instanceof String) {
            return (String) obj2;
        }
        if (obj2 instanceof ByteChunk) {
            ByteChunk chunk = (ByteChunk) obj2;
            Charset charset = TextCharsets.UTF_8;
            return chunk.size() == 0 ? "" : new String(chunk.bytes, 0, chunk.size(), charset);
        }
        return new String((byte[]) obj2, TextCharsets.UTF_8);
    }

    @Override 
    public final int size() {
        return this.list.size();
    }

    /**
     * Mutable list backed by an ArrayList with the given initial capacity.
     */
    public LazyStringList(int i) {
        this(new ArrayList(i));
    }

    @Override
    public final List asUnmodifiableList() {
        return Collections.unmodifiableList(this.list);
    }

    public LazyStringList(ArrayList arrayList) {
        super(true);
        this.list = arrayList;
    }

    @Override
    public final ResizableList mutableCopyWithCapacity(int i) {
        List list = this.list;
        if (i >= list.size()) {
            ArrayList arrayList = new ArrayList(i);
            arrayList.addAll(list);
            return new LazyStringList(arrayList);
        }
        Checks.failArgument();
        return null;
    }
}
