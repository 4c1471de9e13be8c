package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.model.GroupInfo;
import com.ixlefen.meeting.model.User;

/**
 * Add and remove callbacks for GroupInfo items and for User items.
 */
public interface ItemActionListener {
    void addOnItemListener(GroupInfo gi);
    void removeOnItemListener(GroupInfo gi);

    void addOnUserListener(User user);
    void removeOnUserListener(User user);
}
