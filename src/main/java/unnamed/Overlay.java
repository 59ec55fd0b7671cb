/*
 * Declares invalidate, show and hide operations for an overlay implementation.
 */
package unnamed;

public interface Overlay {

	public void invalidate();

	public void show();

	public void hide();
}
