/*
 * Serializable description of one gift: id, name, image and integer price.
 */
package com.ixlefen.meeting.model;

import java.io.Serializable;

public class GiftInfo implements Serializable {
    public int giftId;
    public String giftName;
    public String giftImage;
    public int price;
}
