/*
 * Declares no methods; XmppEndPoint implements it and passes itself to setConnectionCallback.
 */
package com.ixlefen.meeting.xmpp;

public interface ConnectionCallback {
}
