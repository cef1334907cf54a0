/*
 * Defers a factory call until the first get, then returns the cached result on every later call,
 * using double-checked locking on volatile fields.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class LazyProvider<T> implements Provider<T> {
    private static final Object UNINITIALIZED = new Object();
    /**
     * A private sentinel rather than null marks not-yet-created, so a factory that returns null is
     * cached too and not called again.
     */
    private volatile Object instance = UNINITIALIZED;
    private volatile Provider<T> provider;

    LazyProvider(ComponentFactory<T> factory, ComponentContainer container) {
        this.provider = () -> factory.create(container);
    }

    @Override
    public final T get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = this.provider.get();
                    this.instance = result;
                    // Drops this object's reference to the factory lambda and the container it
                    // captured once the value exists.
                    this.provider = null;
                }
            }
        }
        return (T) result;
    }
}
