/*
 * Mutable state record holding an owner, a long value and a flag.
 */
package unnamed;

public final class PendingRequest extends StateBase {

    public StateOwner owner;
    public long longValue;
    public boolean flag;
}
