/*
 * Provider subtype that adds no methods.
 */
package app.di;

import javax.inject.Provider;

public interface ScopedProvider<T> extends Provider<T>{}
