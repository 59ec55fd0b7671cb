/*
 * Writes an event's privacy data into an encoder context as two named fields. The first is the
 * event's own privacyContext value; the second is always the fixed EVENT_OVERRIDE origin.
 */
package unnamed;

import java.io.IOException;

public final class PrivacyContextEncoder implements BiConsumerCallback {
    public static final PrivacyContextEncoder INSTANCE = new PrivacyContextEncoder();
    public static final FieldDescriptor PRIVACY_CONTEXT = FieldDescriptor.a("privacyContext");
    public static final FieldDescriptor PRODUCT_ID_ORIGIN = FieldDescriptor.a("productIdOrigin");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        EventWithContext logEventDropped = (EventWithContext) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        // The event must really be a PrivacyContextImpl; any other EventWithContext fails the cast
        // here.
        objectEncoderContext.a(PRIVACY_CONTEXT, ((PrivacyContextImpl) logEventDropped).privacyContext);
        objectEncoderContext.a(PRODUCT_ID_ORIGIN, ProductIdOrigin.EVENT_OVERRIDE);
    }
}
