package unnamed;

/**
 * Callback that receives a Throwable through onError, extending BaseListener.
 */
public interface ErrorCallback extends BaseListener
{
  void onError(Throwable throwable);
}
