package unnamed;

/** Listener for a row being dragged over TouchInterceptor. */
public interface DragListener {
}
