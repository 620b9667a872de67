package events;

import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase's event Subscriber: where a component registers a handler for an event
 * type, to be called on the given executor when such an event is published.
 */
public interface EventRegistry {

    <T> void register(Class<T> type, Executor executor, Handler<? super T> handler);

    /** Stand-in for EventHandler. */
    interface Handler<T> {
        void handle(T event);
    }
}
