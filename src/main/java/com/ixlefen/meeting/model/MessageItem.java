package com.ixlefen.meeting.model;

import java.io.Serializable;

/**
 * Pairs a message with a count; Message2 must stay Serializable.
 */
public class MessageItem implements Serializable {
    public Message2 message;
    public int count;
}
