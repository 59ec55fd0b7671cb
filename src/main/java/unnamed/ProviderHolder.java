/*
 * Single-method interface for anything that can return a ProviderHandle.
 */
package unnamed;

public interface ProviderHolder {
    ProviderHandle getProvider();
}
