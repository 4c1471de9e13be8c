/*
 * Models one app packet and converts it to and from the JSON carried in XMPP message bodies. Enums
 * travel as ordinals, users as nested objects from User.toJson, and a millisecond timestamp
 * records creation time on the sender.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppPacket {

    /**
     * Serialized by ordinal, so the order is the wire format: Message is 1 and Gift is 5;
     * reordering or inserting shifts every later number and breaks decoding between clients that
     * disagree on the order.
     */
    public enum PacketType{

        PacketType_Chat,
        PacketType_Message,
        PacketType_Video,
        PacketType_RandomVideo,
        PacketType_Control,
        PacketType_Gift
    }

    /**
     * Also sent as ordinal: Message_Text is 8, Video_Request 11, Gift 20; new values go at the
     * end, as Video_Request_Cancel (21) does.
     */
    public enum PacketSubType{

        PacketSubType_Chat_Request,
        PacketSubType_Chat_Accept,
        PacketSubType_Chat_Refuse,
        PacketSubType_Chat_Start,
        PacketSubType_Chat_End,
        PacketSubType_Chat_Busy,
        PacketSubType_Chat_Text,
        PacketSubType_Chat_Image,

        PacketSubType_Message_Text,
        PacketSubType_Message_Image,
        PacketSubType_Message_Emoticon,

        PacketSubType_Video_Request,
        PacketSubType_Video_Accept,
        PacketSubType_Video_Reject,

        PacketSubType_RandomVideo_Request,
        PacketSubType_RandomVideo_Accept,
        PacketSubType_RandomVideo_Reject,

        PacketSubType_Control_DeleteMessage,
        PacketSubType_Control_AddFriend,
        PacketSubType_Control_DeleteFriend,

        PacketSubType_Gift,

        PacketSubType_Video_Request_Cancel
    }

    public PacketType type;
    public PacketSubType subtype;
    /**
     * Sender's System.currentTimeMillis() at construction; parse replaces it with the received
     * value.
     */
    public long timestamp;
    public User fromUser;
    public User toUser;
    public String content;

    public XmppPacket(PacketType type, PacketSubType subtype, User fromUser, User toUser, String content){

        this.type = type;
        this.subtype = subtype;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.content = content;

        this.timestamp = System.currentTimeMillis();
    }

    /**
     * type, subtype, from_user, to_user and content are all required, since the getters throw
     * JSONException when a key is missing; any such error, or an ordinal outside the enum (e.g.
     * subtype 22), yields null.
     */
    public static XmppPacket parse(String json){

        XmppPacket xmppPacket;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject == null)
                return null;

            int iType = jsonObject.getInt("type");
            int iSubtype = jsonObject.getInt("subtype");

            User fromUser;
            User toUser;

            JSONObject jsonUser = jsonObject.getJSONObject("from_user");
            if(jsonUser == null)
                fromUser = null;
            else
                fromUser = User.fromJson(jsonUser);

            jsonUser = jsonObject.getJSONObject("to_user");
            if(jsonUser == null)
                toUser = null;
            else
                toUser = User.fromJson(jsonUser);

            String content = jsonObject.getString("content");
            long timestamp;

            // Without a timestamp the receive time is used, so the packet's age counts as zero.
            if(jsonObject.has("timestamp"))
                timestamp = jsonObject.getLong("timestamp");
            else
                timestamp = System.currentTimeMillis();

            xmppPacket = new XmppPacket(PacketType.values()[iType], PacketSubType.values()[iSubtype], fromUser, toUser, content);
            xmppPacket.timestamp = timestamp;

        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            // Not a packet, or a type this client doesn't know.
            return null;
        }

        return xmppPacket;
    }

    /**
     * fromUser and toUser must be set, since both are serialized unconditionally.
     */
    private JSONObject toJson(){

        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("type", this.type.ordinal());
            jsobj.put("subtype", this.subtype.ordinal());
            jsobj.put("from_user", fromUser.toJson());
            jsobj.put("to_user", toUser.toJson());
            // A null content removes the key in org.json's put, and the receiver's parse then
            // rejects the packet.
            jsobj.put("content", this.content);
            jsobj.put("timestamp", this.timestamp);
        } catch (JSONException e) {
            jsobj = null;
        }

        return jsobj;
    }

    /**
     * Returns an empty string when toJson fails; sent as a body, that parses to null on the
     * receiver and is dropped.
     */
    public String toJsonString(){

        JSONObject jsobj = toJson();
        if(jsobj == null)
            return "";
        else
            return jsobj.toString();
    }
}
