package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.model.Moment;
import com.ixlefen.meeting.model.User;

/**
 * Clicks on a moment card: its author's picture, nickname and note button, its edit and delete
 * buttons, and the card itself (a visible or a hidden moment).
 */
public interface ActionCallback {
    void onNicknameClick(User user);
    void onEditClick(Moment moment);
    void onHiddenMomentClick(User user);

    void onMomentClick(Moment moment);
    void onDeleteClick(Moment moment);

    void onProfileImageClick(User user);
    void onNoteClick(User user);
}
