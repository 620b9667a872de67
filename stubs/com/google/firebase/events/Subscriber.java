package com.google.firebase.events;

import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase's event Subscriber: where a component registers a handler for an event
 * type, to be called on the given executor when such an event is published.
 */
public interface Subscriber {

    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    /** Stand-in for EventHandler. */
    interface EventHandler<T> {
        void handle(T event);
    }
}
