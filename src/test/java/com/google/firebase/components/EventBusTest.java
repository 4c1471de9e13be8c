/*
 * Tests EventBus through its package-visible API. An event published before
 * enablePublishingAndFlushPending is held and delivered on that call. Each handler runs on the
 * executor it was subscribed with, or on the bus's default executor. An unsubscribed handler gets
 * nothing. RecordingExecutor runs tasks on the calling thread, so the results can be checked right
 * after each call.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class EventBusTest {
    /** Runs each task at once and remembers that it ran on it. */
    static class RecordingExecutor implements Executor {
        final List<Runnable> ran = new ArrayList<>();

        @Override
        public void execute(Runnable task) {
            ran.add(task);
            task.run();
        }
    }

    @Test
    public void queuesEventsUntilEnabledThenDeliversOnEachHandlersExecutor() {
        RecordingExecutor defaultExecutor = new RecordingExecutor();
        RecordingExecutor ownExecutor = new RecordingExecutor();
        // Handlers subscribed without an executor of their own run on this one.
        EventBus bus = new EventBus(defaultExecutor);
        final List<String> first = new ArrayList<>();
        final List<String> second = new ArrayList<>();
        bus.subscribe(String.class, new EventHandler<String>() {
            @Override
            public void handle(Event<String> event) {
                first.add(event.getPayload());
            }
        });
        bus.subscribe(String.class, ownExecutor, new EventHandler<String>() {
            @Override
            public void handle(Event<String> event) {
                second.add(event.getPayload());
            }
        });

        bus.publish(new Event<>(String.class, "early"));
        // No handler is subscribed for Integer, so this event reaches nobody. The counts of 1
        // below show that only the String event was delivered.
        bus.publish(new Event<>(Integer.class, 7));
        // Before the bus is enabled, publish only queues the event and nothing runs.
        assertTrue(first.isEmpty());
        assertTrue(second.isEmpty());

        bus.enablePublishingAndFlushPending();
        assertEquals(1, first.size());
        assertEquals("early", first.get(0));
        assertEquals(1, second.size());
        // One task on each executor shows that each handler ran on its own executor and not on the
        // other one.
        assertEquals(1, defaultExecutor.ran.size());
        assertEquals(1, ownExecutor.ran.size());

        bus.publish(new Event<>(String.class, "late"));
        // Index 1 is used because the flushed "early" event is at index 0. After enabling, publish
        // delivers right away.
        assertEquals("late", first.get(1));
        assertEquals("late", second.get(1));
    }

    @Test
    public void unsubscribedHandlerGetsNothing() {
        EventBus bus = new EventBus(new RecordingExecutor());
        // Publishing is enabled first, so an empty list shows the unsubscribe worked and is not a
        // sign of queueing.
        bus.enablePublishingAndFlushPending();
        final List<String> got = new ArrayList<>();
        EventHandler<String> handler = new EventHandler<String>() {
            @Override
            public void handle(Event<String> event) {
                got.add(event.getPayload());
            }
        };
        bus.subscribe(String.class, handler);
        bus.unsubscribe(String.class, handler);

        bus.publish(new Event<>(String.class, "ignored"));
        assertTrue(got.isEmpty());
    }
}
