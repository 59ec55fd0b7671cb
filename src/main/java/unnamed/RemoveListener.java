package unnamed;

/** Listener for a row dragged off TouchInterceptor. */
public interface RemoveListener {
}
