/*
 * A base continuation whose completion, if present, must use EmptyTaskContext. The constructor
 * rejects any other context, and getContext always reports the empty one.
 */
package unnamed;

public abstract class RestrictedContinuationImpl extends ContinuationBase {
   public RestrictedContinuationImpl(Continuation2 completion) {
      super(completion);
      if (completion != null && completion.getContext() != EmptyTaskContext.INSTANCE) {
         LogUtils.illegalArgument("Coroutines with restricted suspension must have EmptyCoroutineContext");
         throw null;
      }

   }

   @Override
   public final TaskContext getContext() {
      return EmptyTaskContext.INSTANCE;
   }
}
