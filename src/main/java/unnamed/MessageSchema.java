/*
 * Declares the per-type operations on message objects: creating, merging, parsing from a reader or
 * a byte range, serializing, sizing, hashing, equality, initialization checks and making a message
 * immutable.
 */
package unnamed;

import java.io.IOException;

public interface MessageSchema {

   void merge(Object target, Object source);

   void makeImmutable(Object message);
   boolean isInitialized(Object message);
   Message newInstance();
   int hashCode(Message message);
   int getSerializedSize(Message message);
   void writeTo(Object message, AppLogger writer);
   void mergeFrom(Object message, MessageReader reader, ExtensionRegistry registry) throws IOException;
   void mergeFrom(Object message, byte[] data, int position, int limit, ParseOptions options) throws ParseException;
   boolean equals(Message first, Message second);
}
