package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.model.GroupInfo;
import com.ixlefen.meeting.model.User;

/**
 * Clicks on a talk card: its images, its delete button, and its author's picture and nickname.
 */
public interface ItemActionListener {
    void onImagesClick(GroupInfo talk);
    void onDeleteClick(GroupInfo talk);

    void onProfileImageClick(User user);
    void onNicknameClick(User user);
}
