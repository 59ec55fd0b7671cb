package unnamed;

/** Receives the end of a drag in TouchInterceptor; the list rewrites the rows' sort order itself. */
public interface DropListener {
}
