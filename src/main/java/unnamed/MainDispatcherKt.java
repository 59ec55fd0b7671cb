/*
 * Chooses the delay source once, at class load, from the kotlinx.coroutines.main.delay system
 * property.
 */
package unnamed;

public abstract class MainDispatcherKt {
    public static final DelaySource mainDispatcher;

    static {
        int propsValue = CoroutineSystemProps.value;
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException e) {
            // property not readable; treated as unset
        }
        DelaySource delay;
        // Only a value that parses to true selects the UI dispatcher; an unset, unreadable or
        // other value keeps DispatcherFactory.DEFAULT.
        if (property != null ? !Boolean.parseBoolean(property) : true) {
            delay = DispatcherFactory.DEFAULT;
        } else {
            SharedDispatcher defaultDispatcher = DispatcherRegistry.defaultDispatcher;
            UiDispatcher main = UiDispatcherLoader.dispatcher;
            delay = main;
            UiDispatcher immediate = main != null ? main.immediate : null;
            // Falls back to the default when no UI dispatcher was loaded.
            if (delay == null) {
                delay = DispatcherFactory.DEFAULT;
            }
        }
        mainDispatcher = delay;
    }
}
