/*
 * Static helpers: shared empty arrays, binary searches over a sorted array prefix, bounded reads
 * of numeric system properties, and a step that attaches a saved-state controller from a store to
 * a registry and lifecycle. getIntProperty fixes the bounds and defers to getLongProperty.
 */
package unnamed;

public abstract class ArrayUtil {

    public static StateHolder sharedState;
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final long[] EMPTY_LONGS = new long[0];
    public static final int[] EMPTY_INTS = new int[0];

    public static final void observeSavedState(StoreHolder store, StateRegistry registry,
                                               LifecycleSource lifecycle) {
        // Only a controller that is present and not yet attached is acted on, so a repeated call
        // does nothing.
        SavedStateController controller = (SavedStateController) store.get("androidx.lifecycle.savedstate.vm.tag");
        if(controller != null && !controller.attached) {
            controller.attach(registry, lifecycle);
            State currentState = ((RegisteredLifecycle) lifecycle).currentState;
            if(currentState != State.INITIALIZED && currentState.compareTo(State.STARTED) < 0) {
                // Not yet started: defer until the lifecycle moves on
                lifecycle.addCallback(new ObserverCallback(lifecycle, registry, (byte) 1));
            } else {
                // Lifecycles that are INITIALIZED, or already at least STARTED, call
                // registry.detach() right away instead of registering a callback.
                registry.detach();
            }
        }

    }

    /**
     * Searches the first size entries, which must be ascending, and returns a matching index or
     * -(insertion point + 1). Example: searching {1,3,5} for 4, mid 1 sets low to 2, mid 2 sets
     * high to 1, and the result is -3.
     */
    public static final int binarySearchInts(int size, int value, int[] ints) {
        int low = 0;
        int high = size - 1;

        while(low <= high) {
            // The + binds before >>>, so the sum is halved unsigned and mid stays non-negative
            // even if the sum overflows.
            int mid = low + high >>> 1;
            int midValue = ints[mid];
            if(midValue < value) {
                low = mid + 1;
            } else {
                if(midValue <= value) {
                    return mid;
                }

                high = mid - 1;
            }
        }

        return -(low + 1);
    }

    public static final int binarySearchLongs(long[] longs, int size, long value) {
        int low = 0;
        int high = size - 1;

        while(low <= high) {
            int mid = low + high >>> 1;
            long midValue = longs[mid];
            if(midValue < value) {
                low = mid + 1;
            } else {
                if(midValue <= value) {
                    return mid;
                }

                high = mid - 1;
            }
        }

        return -(low + 1);
    }

    public static final long getLongProperty(String name, long defaultValue, long min, long max) {
        int propsValue = SystemProps.value;
        String value = (String)null;

        try {
            // A SecurityException leaves value null, so a blocked read falls back to the default.
            value = System.getProperty(name);
        } catch (SecurityException e) {
        }

        if(value == null) {
            return defaultValue;
        } else {
            Long parsed = NumberParsing.parseLong(value);
            if(parsed == null) {
                throw new IllegalStateException(("System property '" + name + "\' has unrecognized value \'" + value + '\'').toString());
            } else {
                long longValue = parsed.longValue();
                // Bounds are inclusive and only parsed values are checked; the default is returned
                // without a range check.
                if(min <= longValue && longValue <= max) {
                    return longValue;
                } else {
                    throw new IllegalStateException(("System property \'" + name + "\' should be in range " + min + ".." + max + ", but is \'" + longValue + '\'').toString());
                }
            }
        }
    }

    public static int getIntProperty(int defaultValue, int debugFlag, String name) {
        long value1 = 1L;
        // The 8 bit of debugFlag raises the upper bound to Integer.MAX_VALUE, so the cast to int
        // cannot truncate.
        int value2 = (debugFlag & 8) != 0 ? Integer.MAX_VALUE : 2097150;
        return (int)getLongProperty(name, defaultValue, value1, value2);
    }
}
