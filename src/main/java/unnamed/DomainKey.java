/*
 * Platform helper that passes its byte to the parent and always reports the domain "domain".
 */
package unnamed;

public final class DomainKey extends PlatformHelper {
    public DomainKey(byte b) {
        super(b);
    }

    @Override
    public final String getDomain() {
        return "domain";
    }
}
