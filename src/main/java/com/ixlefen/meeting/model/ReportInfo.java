/*
 * Plain holder of one report: id, reason, detail, type, target uid and memo.
 */
package com.ixlefen.meeting.model;

public class ReportInfo {
    public int reportId;
    public String reason;
    public String detail;
    public int reportType;
    public int targetUid;
    public String memo;
}
