/*
 * Data for one moment, whose public fields the feed adapter reads directly.
 */
package com.ixlefen.meeting.model;

import java.io.Serializable;

/**
 * A post of the moment feed; Serializable, so User must stay Serializable.
 */
public class Moment implements Serializable {
    public int id;
    public int category;
    public String title;
    public String desc;
    /**
     * The feed shows only images[0] and hides the image when the array is null, empty or starts
     * with an empty url.
     */
    public String[] images;
    public User user;
    public int visitCount;
    public int commentCount;
    public int likeCount;
    public int reportCount;
    /**
     * The feed opens a moment only when status is 0.
     */
    public int status;
    public String createDate;
    public boolean liked;
}
