/*
 * Receives a peer's answer to a video request this user sent.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.model.User;

public interface VideoListener {
    void onVideoAccept(User fromUser, String content);
    void onVideoReject(User fromUser, String content);
}
