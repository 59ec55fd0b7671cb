/*
 * Adapts an upstream flow into a ChannelFlow and picks how collection runs. When capacity is -3
 * there are two fast paths: if the combined context equals the caller's, the upstream is collected
 * directly; if only the interceptor matches, it is collected after a context switch without
 * dispatch. Every other case uses the inherited channel-based collection. Producer-side collection
 * (c) and both fast paths all go through f, which subclasses may override, and every method turns
 * a non-suspended result into Unit.
 */
package unnamed;

public abstract class ChannelFlowOperator extends ChannelFlow {

   public final Flow d;

   public ChannelFlowOperator(Flow upstream, CoroutineContext context, int capacity, BufferOverflow overflow) {
      super(context, capacity, overflow);
      this.d = upstream;
   }

   @Override
   public final Object a(FlowCollector collector, Continuation2 continuation) {
      int capacity = this.b;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // Only capacity -3 takes the fast paths; any other capacity always goes through the channel,
      // even when the contexts match.
      if(capacity == -3) {
         CoroutineContext callerContext = continuation.getContext();
         Boolean initial = Boolean.FALSE;
         ContextFold fold = new ContextFold((byte)13);
         CoroutineContext ownContext = this.a;
         CoroutineContext newContext;
         // The fold over this operator's context decides how it joins the caller's: plain plus
         // when the fold yields false, otherwise ContextUtils.combine with false.
         if(!(Boolean)ownContext.fold(initial, fold)) {
            newContext = callerContext.plus(ownContext);
         } else {
            newContext = ContextUtils.combine(callerContext, ownContext, false);
         }

         // Same context: collect the upstream directly
         if(ObjectUtils.areEqual(newContext, callerContext)) {
            Object result = this.f(collector, continuation);
            if(result == suspended) {
               return result;
            }

            return Unit.a;
         }

         // Same interceptor: switch context without dispatching
         InterceptorKey key = InterceptorKey.INSTANCE;
         if(ObjectUtils.areEqual(newContext.get(key), callerContext.get(key))) {
            CoroutineContext collectorContext = continuation.getContext();
            FlowCollector target;
            // Collectors of these two types are passed on as they are; any other collector is
            // wrapped in an UndispatchedCollector that carries the continuation's current context.
            if(collector instanceof ChannelCollector || collector instanceof SafeCollector) {
               target = collector;
            } else {
               target = new UndispatchedCollector(collector, collectorContext);
            }

            CollectBlock block = new CollectBlock(this, null, (byte)9);
            Object result = ContextSwitch.run(newContext, target, ThreadLocals.capture(newContext), block, continuation);
            if(result == suspended) {
               return result;
            }

            return Unit.a;
         }
      }

      // Reached when capacity is not -3 or when the combined context has a different interceptor.
      Object result = super.a(collector, continuation);
      if(result == suspended) {
         return result;
      } else {
         return Unit.a;
      }
   }

   @Override
   public final Object c(ProducerScope scope, Continuation2 continuation) {
      // Upstream values reach the producer scope through a ChannelCollector.
      Object result = this.f(new ChannelCollector(scope), continuation);
      if(result == CoroutineSingletons.COROUTINE_SUSPENDED) {
         return result;
      } else {
         return Unit.a;
      }
   }

   // Collects the upstream flow into the given collector
   public Object f(FlowCollector collector, Continuation2 continuation) {
      Object result = this.d.a(collector, continuation);
      if(result == CoroutineSingletons.COROUTINE_SUSPENDED) {
         return result;
      } else {
         return Unit.a;
      }
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      // For example, an upstream that prints as "U" gives "U -> " followed by the ChannelFlow
      // description.
      builder.append(this.d);
      builder.append(" -> ");
      builder.append(super.toString());
      return builder.toString();
   }
}
