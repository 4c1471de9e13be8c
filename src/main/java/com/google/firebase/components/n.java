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
 * Holds event handlers per event type and queues events published before a() runs; after that,
 * events go straight to handlers.
 */
class n implements Publisher, Subscriber {
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a =
      new HashMap<>();
  // Events published before a() runs are queued here; null once they have been replayed.
  private Queue<Event<?>> b = new ArrayDeque<>();
  private final Executor c;

  n(Executor executor) {
    this.c = executor;
  }

  /**
   * Returns the live entry set of the per-type map, not a copy, or an empty set when no handler
   * exists for the type.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers =
        this.a.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }

    return handlers.entrySet();
  }

  /**
   * The queue is swapped out under the lock but replayed outside it, so replayed publish calls see
   * b as null and dispatch directly. Later calls do nothing.
   */
  final void a() {
    Queue<Event<?>> localPendingEvents;
    synchronized (this) {
      if (this.b != null) {
        localPendingEvents = this.b;
        this.b = null;
      } else {
        localPendingEvents = null;
      }
    }

    if (localPendingEvents != null) {
      for (Event<?> event : localPendingEvents) {
        publish(event);
      }
    }
  }

  @Override
  public void publish(final Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
    }
    // Each handler runs on the executor paired with it, not on the publishing thread.
    for (final Map.Entry<EventHandler<Object>, Executor> handlerInfo : b(event)) {
      handlerInfo.getValue().execute(() -> ((EventHandler) handlerInfo.getKey()).handle(event));
    }
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!this.a.containsKey(type)) {
      this.a.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    this.a.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, this.c, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.a.get(type);
    if (handlers == null) {
      return;
    }
    handlers.remove(handler);
    if (handlers.isEmpty()) {
      this.a.remove(type);
    }
  }
}
