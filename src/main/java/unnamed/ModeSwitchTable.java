/*
 * Maps Mode ordinals to switch case numbers: ordinal 2 gives 1, and every other ordinal gives 0.
 */
package unnamed;

public abstract class ModeSwitchTable {
    public static final int[] $SwitchMap$unnamed$Mode;

    static {
        int[] table = new int[Mode.values().length];
        try {
            table[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$Mode = table;
    }
}
