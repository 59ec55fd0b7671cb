/*
 * Adds a readiness check and a layout direction to a density provider.
 */
package unnamed;

public interface LayoutDirectional extends DensityProvider {
    public boolean isReady();
    public LayoutDir getLayoutDirection();
}
