/*
 * Plain data for one chat message, whose public fields the adapters and chat code read and write
 * directly.
 */
package com.ixlefen.meeting.model;

import java.io.Serializable;

/**
 * Serializable, so User must stay Serializable; the enum always is.
 */
public class ChatMessage implements Serializable {

    /**
     * Constructors other than the full one leave messageStatus null.
     */
    public enum MessageStatus {
        MessageStatus_Read,
        MessageStatus_Unread,
    };

    public int messageId;
    /**
     * The message list shows labels for types 1 and 2, the time-only constructor uses 11, and
     * other values show the body.
     */
    public int messageType;
    public String sentTime;
    public String body;
    public MessageStatus messageStatus;
    public boolean isSent;
    public User sender;
    public boolean read;

    public ChatMessage() {
    }

    // Entry that only carries a time, marked with message type 11.
    public ChatMessage(String sentTime) {
        this.messageType = 11;
        this.sentTime = sentTime;
    }

    /**
     * messageId and read keep their defaults of 0 and false here, and no constructor sets read.
     */
    public ChatMessage(User sender, int messageType, boolean isSent, String body, String sentTime, MessageStatus messageStatus) {
        this.messageType = messageType;
        this.sender = sender;
        this.isSent = isSent;
        this.body = body;
        this.sentTime = sentTime;
        this.messageStatus = messageStatus;
    }
}
