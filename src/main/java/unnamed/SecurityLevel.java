/*
 * Three ordered levels: none, integrity only, or privacy with integrity.
 */
package unnamed;

public enum SecurityLevel {
    NONE,INTEGRITY,PRIVACY_AND_INTEGRITY
}
