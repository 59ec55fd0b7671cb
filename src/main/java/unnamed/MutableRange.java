/*
 * Range over an item whose end may still be unknown. The unknown state is the sentinel 0x80000000,
 * and toItem later turns the range into an immutable BaseActionItem. Equality, hashing and text
 * all use item, start, end and tag.
 */
package unnamed;

public final class MutableRange {
    public final Object item;
    public final int start;
    /**
     * Only end can change, so it can be set after construction, while the other fields stay fixed.
     */
    public int end;
    public final String tag;

    public MutableRange(LinkTarget item, int start, int defaultsMask) {
        // The end starts as the unset sentinel. The tag is the empty string when bit value 8 of
        // defaultsMask is set, and "URL" otherwise: a mask of 9 gives "", a mask of 1 gives "URL".
        this(((Object)item), start, 0x80000000, (defaultsMask & 8) != 0 ? "" : "URL");  // 0x80000000 is the equivalent of Int.MIN_VALUE
    }

    public MutableRange(Object item, int start, int end, String tag) {
        this.item = item;
        this.start = start;
        this.end = end;
        this.tag = tag;
    }

    /**
     * The stored end wins, and endArg is used only while the stored end is unset. If both are the
     * sentinel, Checks.fail is called. For example, end unset and toItem(12) give
     * BaseActionItem(item, start, 12, tag).
     */
    public final BaseActionItem toItem(int endArg) {
        int end = this.end;
        if(this.end == 0x80000000) {
            end = endArg;
        }
        boolean z = true;
        if(end == 0x80000000) {
            z = false;
        }
        if(!z) {
            Checks.fail("Item.end should be set first");
        }
        return new BaseActionItem(this.item, this.start, end, this.tag);
    }

    @Override
    public final boolean equals(Object that) {
        if(this == that) {
            return true;
        }
        if(!(that instanceof MutableRange)) {
            return false;
        }
        if(!StringUtils.areEqual(this.item, ((MutableRange)that).item)) {
            return false;
        }
        if(this.start != ((MutableRange)that).start) {
            return false;
        }
        if(this.end != ((MutableRange)that).end) {
            return false;
        }
        return StringUtils.areEqual(this.tag, ((MutableRange)that).tag);
    }

    @Override
    public final int hashCode() {
        // Hashes the item, start and end with a factor of 31, then adds the tag's hash. The tag
        // must not be null here.
        return this.tag.hashCode() + ExceptionFactory.hashStep(this.end, ExceptionFactory.hashStep(this.start, (this.item == null ? 0 : this.item.hashCode()) * 0x1F, 0x1F), 0x1F);
    }

    @Override
    public final String toString() {
        return ExceptionFactory.appendAndClose(new StringBuilder("MutableRange(item=").append(this.item).append(", start=").append(this.start).append(", end=").append(this.end).append(", tag="), this.tag, ')');
    }
}
