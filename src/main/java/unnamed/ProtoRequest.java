/*
 * A message with an index, a source enum number and a one-of payload whose active type is held in
 * payloadCase. Static setup creates the default instance and registers it. dispatch returns that
 * instance, new instances, builders, the message info, or the byte 1 for code 1. The static
 * setters write straight into a given request: they set a presence bit for index and source, or
 * replace the payload together with its case.
 */
package unnamed;

public final class ProtoRequest 
		extends LiteMessageBase {
	private final static ProtoRequest DEFAULT_INSTANCE = new ProtoRequest();
	private int index;
	private int source;
	private int payloadCase = 0;
	private Object payload;

	static {
		LiteMessageBase.registerDefaultInstance(ProtoRequest.class, DEFAULT_INSTANCE);
	}

	@Override
	public final Object dispatch(int methodToInvoke) {
		switch (methodToInvoke - 1) {
			case 0: {
				return (byte) 1;
			}
			case 2: {
				Object[] objects = new Object[]{"", "", "", "", EnumVerifiers.indexVerifier, EntryPayload.class, MessagePayload.class, ActionPayload.class, "", EnumVerifiers.sourceVerifier};
				ProtoRequest messageLite = ProtoRequest.DEFAULT_INSTANCE;
				return new LiteMessageInfo(messageLite, "", objects);
			}
			case 3: {
				return new ProtoRequest();
			}
			case 4: {
				return new ProtoRequestBuilder(ProtoRequest.DEFAULT_INSTANCE);
			}
			case 5: {
				return ProtoRequest.DEFAULT_INSTANCE;
			}
		}
		// Codes with no case end in a NullPointerException, because null is thrown.
		throw null;
	}

	public final ActionPayload getActionPayload() {
		// Case 4 means the payload is an ActionPayload; any other case returns that type's default
		// instance rather than null.
		if (payloadCase == 4) {
			return (ActionPayload) payload;
		}
		return ActionPayload.getDefaultInstance();
	}


	public static void setActionPayload(ProtoRequest request, ActionPayload actionPayload) {
		request.payload = actionPayload;
		request.payloadCase = 4;
	}

	public static void setIndex(ProtoRequest request,int index) {
		// Stores one less than given, so index 1 is kept as 0.
		request.index = index - 1;
		request.bitField |= 1;
	}

	public static void setSource(ProtoRequest request, SourceType source) {
		// Only the enum's number is kept.
		request.source = source.number;
		request.bitField |= 2;
	}

	public static void setMessagePayload(ProtoRequest request, MessagePayload messagePayload) {
		request.payload = messagePayload;
		// Replaces any earlier payload, so at most one payload is held at a time.
		request.payloadCase = 3;
	}


	private int bitField;

	public static ProtoRequestBuilder newBuilder() {
		return (ProtoRequestBuilder) DEFAULT_INSTANCE.createBuilder();
	}
}
