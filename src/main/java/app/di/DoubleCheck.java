/*
 * Wraps a provider so that it runs at most once and its result is reused. get() reads the volatile
 * instance without locking, then checks again under the lock before it calls the wrapped provider
 * and drops it; of() leaves an existing DoubleCheck unwrapped.
 */
package app.di;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T> {
    /**
     * Sentinel that tells "not computed yet" apart from a provider that returned null.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider<T> provider;

    private volatile Object instance = UNINITIALIZED;

    private DoubleCheck(Provider<T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    public static <P extends Provider<T>, T> Provider<T> of(P provider) {
        Preconditions.requireNonNull(provider);

        // Wrapping again would only add a second layer of locking around the same cached value.
        if (provider instanceof DoubleCheck) {
            return provider;
        }
        return new DoubleCheck<>(provider);
    }

    @Override
    public T get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Re-read under the lock, since another thread may have stored the value
                // meanwhile.
                result = instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    // A recursive get() through this reentrant lock may already have stored a
                    // value.
                    instance = checkNotRecursive(instance, result);

                    provider = null;
                }
            }
        }
        return (T) result;
    }

    /** protection use from circular dependency */
    public static Object checkNotRecursive(Object current, Object given) {
        // An equal second result passes; only a different one after storing throws.
        boolean mismatch = current != UNINITIALIZED && current != given;
        if (mismatch) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + current + " & " + given + ". This is likely "
                    + "due to a circular dependency.");
        }
        return given;
    }

}
