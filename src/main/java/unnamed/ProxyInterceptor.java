/*
 * Handler that forwards to its delegate and adds no behavior of its own.
 */
package unnamed;

public final class ProxyInterceptor extends ForwardingHandler {
    public ProxyInterceptor(HandlerDelegate delegate) {
        super(delegate);
    }
}
