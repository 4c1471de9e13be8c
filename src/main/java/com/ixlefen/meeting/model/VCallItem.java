/*
 * Serializable pairing of a VCall with an integer count.
 */
package com.ixlefen.meeting.model;

import java.io.Serializable;

public class VCallItem implements Serializable {
    public VCall vcall;
    public int count;
}
