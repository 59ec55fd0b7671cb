/*
 * Iterates the elements of a chain of iterators. Here outer yields inner iterators, pending queues
 * further outer iterators, and current is the inner iterator being drained. hasNext moves forward
 * through exhausted inner and outer iterators until it finds an element or runs out. A nested
 * ConcatIterator is merged into this one's state rather than wrapped, so nesting does not deepen
 * the call chain. remove is forwarded to the inner iterator that produced the last element.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Objects;

public final class ConcatIterator implements Iterator {
    public Iterator lastReturned;
    public Iterator current;
    public Iterator outer;
    public ArrayDeque pending;

    @Override // java.util.Iterator
    public final boolean hasNext() {
        while (true) {
            final Iterator current = this.current;
            // current must be set before the first hasNext call, otherwise requireNonNull throws.
            Objects.requireNonNull(current);
            Iterator nextOuter;
            if (current.hasNext()) {
                return true;
            }
            // Finds the first outer iterator with items left, dropping exhausted ones from the
            // front of pending.
            while (true) {
                final Iterator outer = this.outer;
                if (outer != null && outer.hasNext()) {
                    nextOuter = this.outer;
                    break;
                }
                final ArrayDeque pending = this.pending;
                if (pending == null || pending.isEmpty()) {
                    nextOuter = null;
                    break;
                }
                this.outer = (Iterator) this.pending.removeFirst();
            }
            this.outer = nextOuter;
            if (nextOuter == null) {
                return false;
            }
            final Iterator next = (Iterator) nextOuter.next();
            this.current = next;
            if (!(next instanceof ConcatIterator)) {
                continue;
            }
            // Flatten nested concatenations into this iterator's state
            final ConcatIterator concatIterator = (ConcatIterator) next;
            // Adopts the nested iterator's state and drains its pending queue. Example: nested
            // pending [A,B] with our outer O and pending [C] gives [O,C], then [B,O,C], then
            // [A,B,O,C], so A and B come before O.
            this.current = concatIterator.current;
            if (this.pending == null) {
                this.pending = new ArrayDeque();
            }
            this.pending.addFirst(this.outer);
            while (concatIterator.pending != null && !concatIterator.pending.isEmpty()) {
                this.pending.addFirst(concatIterator.pending.removeLast());
            }
            this.outer = concatIterator.outer;
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (this.hasNext()) {
            // The producing iterator is recorded because a later hasNext may replace current
            // before remove is called.
            final Iterator lastReturned = this.current;
            this.lastReturned = lastReturned;
            Objects.requireNonNull(lastReturned);
            return lastReturned.next();
        }
        IterationErrors.noSuchElement();
        return null;
    }

    @Override // java.util.Iterator
    public final void remove() {
        // Allows one remove per next; a second remove fails because lastReturned has been cleared.
        final Iterator lastReturned = this.lastReturned;
        if (lastReturned != null) {
            lastReturned.remove();
            this.lastReturned = null;
            return;
        }
        StateErrors.fail("no calls to next() since the last call to remove()");
    }
}
