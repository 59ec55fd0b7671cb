/*
 * Builds a static int table sized to the length of StringConcat.values(16), putting 1 to 6 at
 * positions 0, 9, 4, 5, 2 and 3 and leaving every other slot at 0.
 */
package unnamed;

/** Maps enum ordinals to switch case indices. */
public abstract class ModeMap {
    static {
        int[] enumValues = new int[StringConcat.values(16).length];
        try {
            enumValues[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Index 9 needs at least ten entries; a shorter array makes class initialisation fail.
            enumValues[9] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            enumValues[4] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            enumValues[5] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            enumValues[2] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            enumValues[3] = 6;
        } catch (NoSuchFieldError e4) {
        }
        ordinalMap = enumValues;
    }

    public static final int[] ordinalMap;
}
