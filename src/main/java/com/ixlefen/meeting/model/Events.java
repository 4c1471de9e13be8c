/*
 * Event payload classes. Most carry no data and signal by their type alone; MessageEvent carries a
 * chat message (null from the no-argument constructor), OnlineEvent a boolean and ErrorEvent an
 * integer code.
 */
package com.ixlefen.meeting.model;

public class Events {
    public static class MessageEvent {
        public ChatMessage message;

        public MessageEvent(ChatMessage message) {
            this.message = message;
        }

        public MessageEvent() {
            message = null;
        }
    }

    public static class PingEvent {
    }

    public static class AckEvent {
    }

    public static class LogoutEvent {
    }

    public static class OnlineEvent {
        public boolean online;
        public OnlineEvent(boolean online) {
            this.online = online;
        }
    }

    public static class ConnectEvent {
    }

    public static class DisconnectEvent {
    }

    public static class ErrorEvent {
        public int code;

        public ErrorEvent(int code) {
            this.code = code;
        }
    }

    public static class TypingEvent {
    }
}
