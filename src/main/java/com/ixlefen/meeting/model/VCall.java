/*
 * Serializable call entry: caller, start time, and a read or unread status.
 */
package com.ixlefen.meeting.model;

import java.io.Serializable;
import java.util.Date;

public class VCall implements Serializable {

    public enum VCallStatus {
        VCallStatus_Read,
        VCallStatus_Unread,
    };
    public User caller;
    public Date startedAt;
    public VCallStatus vcallStatus;
}
