/*
 * Three constants selectable by other code; the enum carries no data or behavior.
 */
package unnamed;

public enum TrustMode {
    FAKE,
    MTLS,
    CUSTOM_MANAGERS
}
