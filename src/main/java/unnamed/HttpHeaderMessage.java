/*
 * Read-only view of a message's protocol version, headers and parameters.
 */
package unnamed;

public interface HttpHeaderMessage {
    ProtocolVersionInfo getProtocolVersion();

    HeaderField getLastHeader(String name);

    HeaderField[] getAllHeaders();

    MessageParams getParams();
}
