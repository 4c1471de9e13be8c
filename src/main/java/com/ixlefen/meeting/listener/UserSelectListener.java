/*
 * Callback that hands over a selected User.
 */
package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.model.User;

public interface UserSelectListener {
    void onUserSelected(User user);
}
