/*
 * Plain holder of a chat's id, name, image, motto and flag.
 */
package com.ixlefen.meeting.model;

public class ChatInfo {
    public int chatId;
    public String chatName;
    public String chatImage;
    public String chatMotto;
    public String chatFlag;
}
