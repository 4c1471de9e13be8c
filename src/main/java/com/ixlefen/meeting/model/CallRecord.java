/*
 * Serializable record of one call: caller, id, start and end text, duration and status.
 */
package com.ixlefen.meeting.model;

import java.io.Serializable;

public class CallRecord implements Serializable {
    public User caller;
    public int callId;
    public String startTime;
    public String endTime;
    public int duration;
    public int callStatus;
}
