/*
 * Serializable group record: owner User, name, image, intro text and member strings.
 */
package com.ixlefen.meeting.model;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    public int groupId;
    public User owner;
    public String groupName;
    public String groupImage;
    public String intro;
    public String[] members;
}
