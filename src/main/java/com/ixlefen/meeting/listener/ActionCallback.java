package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.model.Moment;
import com.ixlefen.meeting.model.User;

/**
 * Callbacks taking a User or a Moment, with an add and remove pair for each.
 */
public interface ActionCallback {
    void notifyUser(User user);
    void notifyHost(Moment item);
    void clearUser(User user);

    void addOnHostListener(Moment item);
    void removeOnHostListener(Moment item);

    void addOnUserListener(User user);
    void removeOnUserListener(User user);
}
