/*
 * Serializable link between two users with id, type, blocked flag, nickname and memo.
 */
package com.ixlefen.meeting.model;

import java.io.Serializable;

public class Relationship implements Serializable {
    public User from;
    public User to;
    public int relationId;
    public boolean blocked;
    public int relationType;
    public String nickname;
    public String memo;
}
