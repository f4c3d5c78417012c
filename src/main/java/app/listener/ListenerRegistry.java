/*
 * Single-method contract that registers a listener for T or its supertypes, keyed by class, with
 * an executor.
 */
package app.listener;

import java.util.concurrent.Executor;

public interface ListenerRegistry {
	<T> void register(Class<T> klass, Executor listenerExecutor, ResultListener<? super T> listener);
}
