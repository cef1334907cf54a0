/*
 * Routes each published event to the handlers registered for its event class, running every
 * handler on the executor it was registered with. Until flushPending is called, publish only
 * queues events. flushPending takes the queue away under the lock and republishes each queued
 * event, and from then on publish dispatches at once. The handler table and the queue are guarded
 * by the instance lock, but handlers are invoked outside it.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    private final Executor defaultExecutor;
    /**
     * Lookup uses the exact class from Event.getType, so a handler subscribed to a supertype is
     * not found for a subtype's events. The inner map holds each handler once per type, and
     * subscribing it again replaces its executor.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlersByType = new HashMap<>();
    /**
     * Non-null means events are still being buffered; flushPending sets it to null once and
     * nothing here restores it.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Events are queued until flushPending() has been called
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // The entry set is the live ConcurrentHashMap view, walked outside the lock, so handlers
        // added or removed meanwhile may or may not be seen, and no
        // ConcurrentModificationException is thrown.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
            // With a same-thread executor the handler runs inline before publish returns;
            // otherwise it runs later on the executor's thread.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
        Map<EventHandler<Object>, Executor> subscribers = this.handlersByType.get(event.getType());
        return subscribers == null ? Collections.emptySet() : subscribers.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.handlersByType.containsKey(type)) {
            this.handlersByType.put(type, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap) this.handlersByType.get(type)).put(handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.handlersByType.containsKey(type)) {
            Map<EventHandler<Object>, Executor> handlers = this.handlersByType.get(type);
            handlers.remove(handler);
            // Removing the emptied inner map keeps handlersByType limited to types that still have
            // at least one handler.
            if (handlers.isEmpty()) {
                this.handlersByType.remove(type);
            }
        }
    }

    final void flushPending() {
        Queue<Event<?>> localQueue;
        synchronized (this) {
            if (this.pendingEvents != null) {
                localQueue = this.pendingEvents;
                this.pendingEvents = null;
            } else {
                localQueue = null;
            }
        }
        if (localQueue != null) {
            // pendingEvents is already null here, so each queued event dispatches directly in
            // arrival order; an event published concurrently during this loop can dispatch before
            // older queued ones.
            for (Event<?> event : localQueue) {
                publish(event);
            }
        }
    }
}
