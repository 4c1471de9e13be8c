/*
 * Checks that an XmppPacket comes back from toJsonString and then parse with its type, subtype,
 * both users' fields, content and timestamp intact, and that parse gives null for bodies that
 * aren't a whole, known packet.
 */
package com.ixlefen.meeting.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixlefen.meeting.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmppPacketTest {
    /**
     * Fills every field of User, so the round trip carries each kind of value (text, int, float).
     */
    private static User user(int uid, String nickname) {
        User user = new User();
        user.uid = uid;
        user.nickname = nickname;
        user.profileImage = "";
        user.sex = 1;
        user.birth = 1990;
        user.flag = "kr";
        user.country = "KR";
        user.latitude = 37.5f;
        user.longitude = 127f;
        return user;
    }

    @Test
    public void bodyRoundTrips() {
        XmppPacket sent = new XmppPacket(XmppPacket.PacketType.PacketType_Gift,
                XmppPacket.PacketSubType.PacketSubType_Gift, user(7, "Ann"), user(9, "Bo"), "3#120");

        XmppPacket got = XmppPacket.parse(sent.toJsonString());

        assertEquals(XmppPacket.PacketType.PacketType_Gift, got.type);
        assertEquals(XmppPacket.PacketSubType.PacketSubType_Gift, got.subtype);
        assertEquals(7, got.fromUser.uid);
        assertEquals("Ann", got.fromUser.nickname);
        assertEquals(1990, got.fromUser.birth);
        assertEquals(37.5f, got.fromUser.latitude, 0.001f);
        assertEquals(9, got.toUser.uid);
        assertEquals("3#120", got.content);
        // The timestamp set when the packet was made must come back unchanged.
        assertEquals(sent.timestamp, got.timestamp);
    }

    @Test
    public void bodyThatIsNoPacketParsesToNull() throws Exception {
        assertNull(XmppPacket.parse("hello"));
        // Valid JSON with a type but without subtype or users gives null, not a partial packet.
        assertNull(XmppPacket.parse("{\"type\":1,\"content\":\"x\"}"));
        // a type from a newer client
        JSONObject newer = new JSONObject(new XmppPacket(XmppPacket.PacketType.PacketType_Gift,
                XmppPacket.PacketSubType.PacketSubType_Gift, user(7, "Ann"), user(9, "Bo"), "3#120").toJsonString());
        // A body that is valid in every way except for an unknown type value (99) must still give
        // null.
        assertNull(XmppPacket.parse(newer.put("type", 99).toString()));
    }
}
