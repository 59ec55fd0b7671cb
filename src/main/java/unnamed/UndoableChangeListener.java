package unnamed;

/**
 * Told by PaintingView when its undo history changes (EditPaintNote refreshes its menu then).
 */
public interface UndoableChangeListener {
}
