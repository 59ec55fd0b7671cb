/*
 * A message class that answers GeneratedMessageBase's dynamicMethod requests with a new instance,
 * the shared default instance, a DefaultInstanceWrapper around it, a parser, or a js5 object built
 * from it. The default instance is registered with the base class when the class is loaded, and
 * name and timestamp are readable through getters.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessageBase
{
    @Override
    public final Object dynamicMethod(int methodToInvoke)
    {
        // The request is shifted down by one before matching, so a request of 4 falls on case 3
        // and yields a new instance, and any request not covered returns null.
        switch (methodToInvoke - 1)
        {
            case 3:
            {
                return new ProtoMessage();
            }
            case 5:
            {
                return DEFAULT_INSTANCE;
            }
            case 4:
            {
                return new DefaultInstanceWrapper(DEFAULT_INSTANCE);
            }
            case 6:
            {
                return GeneratedMessageBase.getParser(ProtoMessage.class);
            }
            case 2:
            {
                Object[] objects = new Object[3];
                objects[0] = "";
                objects[1] = "";
                objects[2] = "";
                ProtoMessage protoMessage = DEFAULT_INSTANCE;
                return new js5(protoMessage, "", objects);
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Declared before the static block, so it already holds an instance when the block registers
     * it.
     */
    private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();

    static
    {
        GeneratedMessageBase.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    private String name = "";
    private int bitField;
    private long timestamp;

    public static ProtoMessage getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public final String getName()
    {
        return this.name;
    }

    public final long getTimestamp()
    {
        return this.timestamp;
    }
}
