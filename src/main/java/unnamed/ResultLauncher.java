/*
 * A launcher bound to one registry key and contract. launch looks up the request code registered
 * for the key, marks the key as launched and asks the registry to start the contract. unregister
 * removes the key through the registry. Every type tag runs the same launch steps.
 */
package unnamed;

public final class ResultLauncher extends ResultLauncherBase {
    public final byte type;
    public final ResultRegistry registry;
    public final String key;
    public final ResultContract contract;

    public ResultLauncher(ResultRegistry registry, String key, ResultContract contract, byte type) {
        super();
        this.type = type;
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    public final void unregister() {
        registry.unregister(key);
    }

    /**
     * Запустить контракт.
     */
    @Override
    public final void launch(Object input, LaunchOptions options) {
        switch (this.type) {
            case 0: {
                ResultRegistry reg = this.registry;
                String key = this.key;
                ResultContract contract = this.contract;
                // With no request code for the key, an illegal-state error is thrown that names
                // the contract and the input.
                Integer number = (Integer) reg.keyToRequestCode.get(key);
                if (number != null) {
                    // The key is marked before the launch and unmarked if onLaunch throws, so a
                    // failed launch leaves no mark. The exception is then rethrown.
                    reg.launchedKeys.add(key);
                    try {
                        reg.onLaunch(number, contract, input, options);
                    } catch (Exception e) {
                        reg.launchedKeys.remove(key);
                        throw e;
                    }
                } else {
                    ErrorUtils.throwIllegalState("Attempting to launch an unregistered ActivityResultLauncher with contract ", contract,
                            " and input ", input,
                            ". You must ensure the ActivityResultLauncher is registered before calling launch().");
                }
                break;
            }
            default: {
                ResultRegistry reg = this.registry;
                String key = this.key;
                ResultContract contract = this.contract;
                Integer number = (Integer) reg.keyToRequestCode.get(key);
                if (number != null) {
                    reg.launchedKeys.add(key);
                    try {
                        reg.onLaunch(number, contract, input, options);
                    } catch (Exception e) {
                        reg.launchedKeys.remove(key);
                        throw e;
                    }
                } else {
                    ErrorUtils.throwIllegalState("Attempting to launch an unregistered ActivityResultLauncher with contract ", contract,
                            " and input ", input,
                            ". You must ensure the ActivityResultLauncher is registered before calling launch().");
                }
                break;
            }
        }
    }
}
