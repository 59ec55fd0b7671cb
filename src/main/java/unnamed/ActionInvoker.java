/*
 * Dispatches a two-argument call to one of five actions chosen by the kind byte fixed at
 * construction, acting on the receiver held by the base class. Each branch casts the receiver and
 * both arguments to its own types, so a kind only works with a receiver and arguments of those
 * types. Every branch returns VoidValue.INSTANCE.
 */
package unnamed;

public final class ActionInvoker extends FunctionReferenceBase implements BinaryFunction {
    public final byte kind;

    public ActionInvoker(int i, Object obj, Class cls, String str, String str2, int i2, byte b) {
        super(i, obj, cls, str, str2, i2);
        this.kind = b;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        VoidValue unit = VoidValue.INSTANCE;
        Object receiver = this.receiver;
        switch (b) {
            case 0:
                ((ContentLambda) receiver).render(((Number) obj2).intValue(), (UiComposer) obj);
                return unit;
            case 1:
                String key = (String) obj;
                RegistryValue value = (RegistryValue) obj2;
                PrimaryRegistryComponent primary = (PrimaryRegistryComponent) receiver;
                // getClass() throws NullPointerException on a null receiver before
                // checkInitialized runs.
                primary.getClass();
                primary.checkInitialized();
                ((PrimaryRegistryHost) primary.host).primaryValues().put(key, value);
                return unit;
            case 2:
                // Kinds 2 and 3 differ only in the byte handed to ModelTask: 2 here and 1 in the
                // next case.
                CoroutineLauncher.launch(((ScopedModel) receiver).scopeOwner.scope(), null, null, new ModelTask((ScopedModel) receiver, ((PackedLong) obj).packed, null, (byte) 2), 3);
                return unit;
            case 3:
                CoroutineLauncher.launch(((ScopedModel) receiver).scopeOwner.scope(), null, null, new ModelTask((ScopedModel) receiver, ((PackedLong) obj).packed, null, (byte) 1), 3);
                return unit;
            // Any kind outside 0 to 3, negative values included, lands here.
            default:
                String key2 = (String) obj;
                RegistryValue value2 = (RegistryValue) obj2;
                SecondaryRegistryComponent secondary = (SecondaryRegistryComponent) receiver;
                secondary.getClass();
                secondary.checkInitialized();
                ((SecondaryRegistryHost) secondary.host).secondaryValues().put(key2, value2);
                return unit;
        }
    }
}
