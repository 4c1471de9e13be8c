package com.ixlefen.meeting.model;

import java.io.Serializable;

/**
 * Pairs a message with a count; ChatMessage must stay Serializable.
 */
public class MessageItem implements Serializable {
    public ChatMessage message;
    public int count;
}
