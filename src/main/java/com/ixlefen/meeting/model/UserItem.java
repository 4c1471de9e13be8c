/*
 * Serializable pairing of a User with an integer rank.
 */
package com.ixlefen.meeting.model;

import java.io.Serializable;

public class UserItem implements Serializable {
    public User user;
    public int rank;
}
