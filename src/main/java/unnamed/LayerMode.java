/*
 * Declares two constants, PLAIN and LAYERED, with no fields or methods.
 */
package unnamed;

public enum LayerMode {
    PLAIN, LAYERED
}
