/*
 * Serializable record of one balance entry: type, points, cash and description.
 */
package com.ixlefen.meeting.model;

import java.io.Serializable;

public class BalanceInfo implements Serializable {
    public int balanceType;
    public int point;
    public String description;
    public int cash;
}
