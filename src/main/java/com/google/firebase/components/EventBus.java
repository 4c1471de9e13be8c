/*
 * Routes published events to handlers registered per exact event class, each handler paired with
 * the executor that runs it. subscribe and unsubscribe edit the per-type handler maps under the
 * object lock. publish queues events until enablePublishingAndFlushPending() has run, and after
 * that hands each event to every handler for its type. The bus lock is not held while executors
 * run handlers, so a handler may subscribe, unsubscribe or publish again.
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

/**
 * Holds event handlers per event type and queues events published before
 * enablePublishingAndFlushPending() runs; after that, events go straight to handlers.
 */
class EventBus implements Publisher, Subscriber {
  /**
   * Lookup is by exact class: an event whose getType() is a subclass of a subscribed type reaches
   * no handler for the parent type. The inner maps are concurrent because publish iterates them
   * outside the lock while subscribe and unsubscribe change them.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap =
      new HashMap<>();
  // Events published before enablePublishingAndFlushPending() runs are queued here; null once they
  // have been replayed.
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  /**
   * Used by the two-argument subscribe.
   */
  private final Executor defaultExecutor;

  EventBus(Executor executor) {
    this.defaultExecutor = executor;
  }

  /**
   * Returns the live entry set, not a copy, so a later subscribe or unsubscribe may show up during
   * an ongoing dispatch; an unknown type gives an empty set.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers =
        this.handlerMap.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }

    return handlers.entrySet();
  }

  /**
   * The queue is swapped out under the lock but replayed outside it, so replayed publish calls see
   * pendingEvents as null and dispatch directly. Later calls do nothing.
   */
  final void enablePublishingAndFlushPending() {
    Queue<Event<?>> localPendingEvents;
    synchronized (this) {
      if (this.pendingEvents != null) {
        localPendingEvents = this.pendingEvents;
        this.pendingEvents = null;
      } else {
        localPendingEvents = null;
      }
    }

    if (localPendingEvents != null) {
      for (Event<?> event : localPendingEvents) {
        // pendingEvents is already null here, so each replayed event goes straight to handlers, in
        // the order it was queued.
        publish(event);
      }
    }
  }

  @Override
  public void publish(final Event<?> event) {
    Preconditions.checkNotNull(event);
    // The check and the add share the lock with the queue swap, so an event is either queued
    // before the swap and replayed, or dispatched directly after it.
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }
    for (final Map.Entry<EventHandler<Object>, Executor> handlerInfo : getHandlers(event)) {
      handlerInfo.getValue().execute(() -> ((EventHandler) handlerInfo.getKey()).handle(event));
    }
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!this.handlerMap.containsKey(type)) {
      this.handlerMap.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    // The handler is the map key, so subscribing the same handler twice for one type only replaces
    // its executor and it still receives each event once.
    this.handlerMap.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, this.defaultExecutor, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.handlerMap.get(type);
    if (handlers == null) {
      return;
    }
    handlers.remove(handler);
    // Dropping empty maps keeps a type with no handlers on the emptySet path in getHandlers.
    if (handlers.isEmpty()) {
      this.handlerMap.remove(type);
    }
  }
}
