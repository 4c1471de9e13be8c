package com.ixlefen.meeting.model;

import java.io.Serializable;

/**
 * Serializable, so User must stay Serializable; the enum always is.
 */
public class Message2 implements Serializable {

    public enum MessageStatus {
        MessageStatus_Read,
        MessageStatus_Unread,
    };

    public int messageId;
    public int messageType;
    public String sentTime;
    public String body;
    public MessageStatus messageStatus;
    public boolean encrypted;
    public User sender;
    public boolean read;

    public Message2() {
    }

    // Entry that only carries a time, marked with message type 11.
    public Message2(String sentTime) {
        this.messageType = 11;
        this.sentTime = sentTime;
    }

    /**
     * messageId and read keep their defaults of 0 and false here, and no constructor sets read.
     */
    public Message2(User sender, int messageType, boolean encrypted, String body, String sentTime, MessageStatus messageStatus) {
        this.messageType = messageType;
        this.sender = sender;
        this.encrypted = encrypted;
        this.body = body;
        this.sentTime = sentTime;
        this.messageStatus = messageStatus;
    }
}
