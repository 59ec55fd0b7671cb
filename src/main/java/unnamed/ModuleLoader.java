/*
 * The constructor creates the shared registry once per process and registers two callback tasks
 * through CallbackHolder. It then installs an optional module, but only if the module name has an
 * entry in OPTIONAL_MODULES.
 */
package unnamed;

import android.content.Context;

public final class ModuleLoader {
    /**
     * Built from a single key/value pair that maps a module key to a package-style name.
     */
    public static final CompactMap OPTIONAL_MODULES = CompactMap.create(1,
            new Object[]{"optional-module-barcode", "com.google.android.gms.vision.barcode"}, null);
    public final String moduleName;

    public ModuleLoader(Context context, ModuleCallback moduleCallback) {
        context.getPackageName();
        ContextInitializer.initialize(context);
        // Locking on the class means that when several loaders are constructed concurrently, only
        // one SharedRegistry instance is created.
        synchronized (SharedRegistry.class) {
            if (SharedRegistry.instance == null) {
                SharedRegistry.instance = new SharedRegistry((byte) 0);
            }
        }
        this.moduleName = "common";
        CallbackHolder.prepare();
        CallbackHolder.register(new ModuleTask(this, (byte) 5));
        // prepare is called again before each register call.
        CallbackHolder.prepare();
        // Throws NullPointerException on a null callback before anything is registered for it.
        moduleCallback.getClass();
        CallbackHolder.register(new ModuleInitTask(moduleCallback, (byte) 1));
        CompactMap modules = ModuleLoader.OPTIONAL_MODULES;
        // Both the lookup and the install use moduleName "common" as the key.
        if (modules.containsKey("common")) {
            ModuleInstaller.install(context, (String) modules.get("common"), false);
        }
    }
}
