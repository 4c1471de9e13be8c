/*
 * Receives random-video request, accept and reject packets; XmppEndPoint holds one, set through
 * setRandomVideoListener.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.model.User;

public interface RandomVideoListener {

    void onRandomRequest(User fromUser, String content);
    void onRandomAccept(User fromUser, String content);
    void onRandomReject(User fromUser, String content);
}
