/*
 * Receives delete requests from peers; XmppEndPoint's own implementation clears the sender's
 * stored messages.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.model.User;

public interface DeleteMessageListener {
    void onDeleteMessage(User fromUser, String content);
}
