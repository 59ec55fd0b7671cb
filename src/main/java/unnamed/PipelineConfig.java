/*
 * Defines a lite message with a single slot that can hold a StructuredPipeline, tracked by
 * pipelineTypeCase_. Class initialisation creates and registers the default instance, and dispatch
 * answers the runtime's requests for schema info, new messages, builders, the default instance and
 * a lazily built parser. The getter falls back to the StructuredPipeline default whenever the slot
 * is not set to case 1.
 */
package unnamed;

public final class PipelineConfig extends LiteMessage {
    private static final PipelineConfig DEFAULT_INSTANCE;
    public static final int STRUCTURED_PIPELINE_FIELD_NUMBER = 1;
    /**
     * Built lazily in dispatch under the class lock; volatile so a thread reading it outside the
     * lock sees a fully built parser.
     */
    private static volatile MessageParser PARSER;
    private int pipelineTypeCase_ = 0;
    private Object pipelineType_;

    static {
        PipelineConfig pipelineConfig = new PipelineConfig();
        DEFAULT_INSTANCE = pipelineConfig;
        LiteMessage.registerDefault(PipelineConfig.class, pipelineConfig);
    }

    public static PipelineConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PipelineConfigBuilder newBuilder() {
        return (PipelineConfigBuilder) DEFAULT_INSTANCE.makeBuilder();
    }

    @Override
    public final Object dispatch(int i) {
        // Ordinal 0 answers 1; ordinals 2 to 6 give schema info, a new message, a new builder, the
        // default instance or the parser; any other ordinal reaches throw null, raising
        // NullPointerException.
        int ordinal = MethodIds.ordinalOf(i);
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal != 2) {
            if (ordinal != 3) {
                if (ordinal != 4) {
                    if (ordinal != 5) {
                        if (ordinal == 6) {
                            MessageParser parser = PARSER;
                            if (parser == null) {
                                synchronized (PipelineConfig.class) {
                                    parser = PARSER;
                                    if (parser == null) {
                                        parser = new DefaultInstanceParser(DEFAULT_INSTANCE);
                                        PARSER = parser;
                                    }
                                }
                            }
                            return parser;
                        }
                        throw null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new PipelineConfigBuilder(DEFAULT_INSTANCE);
            }
            return new PipelineConfig();
        }
        // Names the value field, its case field, and StructuredPipeline as the class stored for
        // case 1.
        return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"pipelineType_", "pipelineTypeCase_", StructuredPipeline.class});
    }

    public final int getPipelineTypeCase() {
        // Stored case 1 maps to 1 and unset 0 maps to 2; any other stored value gives 0.
        int i = this.pipelineTypeCase_;
        if (i == 0) {
            return 2;
        }
        if (i != 1) {
            return 0;
        }
        return 1;
    }

    public final StructuredPipeline getStructuredPipeline() {
        if (this.pipelineTypeCase_ == 1) {
            return (StructuredPipeline) this.pipelineType_;
        }
        return StructuredPipeline.getDefaultInstance();
    }

    public final void setStructuredPipeline(StructuredPipeline structuredPipeline) {
        // Payload and case are set together, so the getter returns this value from now on.
        this.pipelineType_ = structuredPipeline;
        this.pipelineTypeCase_ = 1;
    }
}
