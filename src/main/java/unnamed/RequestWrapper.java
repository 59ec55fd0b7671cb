/*
 * A BaseRequest that adds nothing of its own and is built from a RequestConfig.
 */
package unnamed;

public final class RequestWrapper extends BaseRequest {
    public RequestWrapper(RequestConfig requestConfig) {
        super(requestConfig);
    }
}
