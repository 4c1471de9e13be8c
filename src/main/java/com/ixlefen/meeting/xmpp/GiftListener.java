/*
 * Receives a gift's parsed id and count from XmppEndPoint's gift dispatch.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.model.User;

public interface GiftListener {
    void onGift(User fromUser, int gift_id, int gift_count);
}
