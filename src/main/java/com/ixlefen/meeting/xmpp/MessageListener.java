/*
 * Receives incoming text, image and emoticon messages, one method per subtype, on XmppEndPoint's
 * handler thread.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.model.User;

public interface MessageListener {
    void onTextMessage(User fromUser, String content);
    void onImageMessage(User fromUser, String content);
    void onEmoticonMessage(User fromUser, String content);
}
