/*
 * Registers itself in a coroutine context under the interceptor key. Lookup and removal accept
 * either that key itself or a polymorphic ElementKeyClass whose own key or base key is this
 * element's key; for a polymorphic key, its cast function decides whether this element counts as a
 * match. Dispatch requests are forwarded to Dispatchers.d unless a subclass overrides them. Yields
 * are routed through DispatchHelper. isDispatchNeeded is false only for Unconfined.
 */
package unnamed;

public abstract class CoroutineDispatcher extends AbstractElement implements Element {
    /**
     * A polymorphic key whose base is the interceptor key, so get and minusKey below treat a
     * lookup with it like the interceptor key, subject to its cast.
     */
    public static final ElementKeyClass KEY = new ElementKeyClass(CoroutineKeys.INTERCEPTOR_KEY, new ByteMask((byte) 22));

    public CoroutineDispatcher() {
        super(CoroutineKeys.INTERCEPTOR_KEY);
    }

    /**
     * The default passes the same context and runnable straight to Dispatchers.d; subclasses can
     * override it to run the block elsewhere.
     */
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        Dispatchers.d.dispatch(coroutineContext, runnable);
    }

    @Override
    public final Element get(ElementKey coroutineContext$Key) {
        // A plain key matches only by identity with the interceptor key; any other plain key
        // yields null.
        if (!(coroutineContext$Key instanceof ElementKeyClass)) {
            if (CoroutineKeys.INTERCEPTOR_KEY == coroutineContext$Key) {
                return this;
            }
            return null;
        }
        ElementKeyClass elementKeyClass = (ElementKeyClass) coroutineContext$Key;
        ElementKey key = this.key;
        // A polymorphic key matches if it is this element's key or if its base key is; otherwise
        // the lookup misses.
        if (!(key == elementKeyClass || elementKeyClass.baseKey == key)) {
            return null;
        }
        Element invoke = (Element) elementKeyClass.cast.invoke(this);
        // A cast that returns null fails the instanceof test, so a rejected element gives null
        // rather than this.
        if (invoke instanceof Element) {
            return invoke;
        }
        return null;
    }

    public void dispatchYield(CoroutineContext coroutineContext, Runnable runnable) {
        DispatchHelper.yieldTo(this, coroutineContext, runnable);
    }

    public boolean isDispatchNeeded(CoroutineContext coroutineContext) {
        return !(this instanceof Unconfined);
    }

    @Override
    public final CoroutineContext minusKey(ElementKey coroutineContext$Key) {
        CoroutineContext xk = this;
        if (coroutineContext$Key instanceof ElementKeyClass) {
            ElementKeyClass elementKeyClass = (ElementKeyClass) coroutineContext$Key;
            ElementKey key = this.key;
            if (key != elementKeyClass && elementKeyClass.baseKey != key) {
                return this;
            }
            // For a polymorphic key whose base matches, the element is removed only when the cast
            // accepts it.
            if ((Element) elementKeyClass.cast.invoke(this) != null) {
                xk = EmptyContext.INSTANCE;
            }
        } else if (CoroutineKeys.INTERCEPTOR_KEY != coroutineContext$Key) {
            return this;
        } else {
            xk = EmptyContext.INSTANCE;
        }
        return xk;
    }

    public CoroutineDispatcher z(int i, String str) {
        // The count is checked before the wrapper is built; the wrapper keeps this dispatcher, the
        // count and the name.
        ContinuationChecks.checkParallelism(i);
        return new InterceptedContinuation(this, i, str);
    }

    @Override
    public String toString() {
        // Gives the simple class name, '@' and a hex id, e.g. "Foo@1a2b".
        return getClass().getSimpleName() + '@' + ObjectIds.hexAddress(this);
    }
}
