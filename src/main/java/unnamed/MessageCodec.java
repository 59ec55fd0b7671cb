/*
 * Contract for handling message objects: putting, removing and checking data on a target, creating
 * nodes, comparing, hashing and sizing them, and writing targets to streams or reading them from
 * channels.
 */
package unnamed;

import java.io.IOException;

public interface MessageCodec {

    void put(Object target, Object source);

    void remove(Object target);

    boolean contains(Object target);

    MessageNode newNode();

    void writeTo(Object target, DataStream stream, StreamOptions options) throws IOException;

    boolean isEqual(MessageNode first, MessageNode second);

    int hashOf(MessageNode node);

    void readFrom(Object target, DataChannel channel) throws IOException;

    int sizeOf(MessageNode node);
}
