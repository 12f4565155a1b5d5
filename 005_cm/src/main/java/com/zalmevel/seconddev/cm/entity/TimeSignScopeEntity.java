/*
 * Mutable holder for two boundary times as strings, beginTimeEnd and endTimeStart, each with a
 * boolean day-boundary flag, plus a previous-day flag for the begin side. TimeScopeEntity holds
 * one of these and has its own beginTimePreAcross, and nothing links the two copies: each is set
 * separately and stays false until set.
 */
package com.zalmevel.seconddev.cm.entity;

public class TimeSignScopeEntity {


    private String beginTimeEnd;
    private boolean beginTimeEndAcross;

    private String endTimeStart;
    private boolean endTimeStartAcross;
    private boolean beginTimePreAcross;

    public TimeSignScopeEntity() {
    }

    public String getBeginTimeEnd() {
        return beginTimeEnd;
    }

    public void setBeginTimeEnd(String beginTimeEnd) {
        this.beginTimeEnd = beginTimeEnd;
    }

    public boolean isBeginTimeEndAcross() {
        return beginTimeEndAcross;
    }

    public void setBeginTimeEndAcross(boolean beginTimeEndAcross) {
        this.beginTimeEndAcross = beginTimeEndAcross;
    }

    public String getEndTimeStart() {
        return endTimeStart;
    }

    public void setEndTimeStart(String endTimeStart) {
        this.endTimeStart = endTimeStart;
    }

    public boolean isEndTimeStartAcross() {
        return endTimeStartAcross;
    }

    public void setEndTimeStartAcross(boolean endTimeStartAcross) {
        this.endTimeStartAcross = endTimeStartAcross;
    }

    public boolean isBeginTimePreAcross() {
        return beginTimePreAcross;
    }

    public void setBeginTimePreAcross(boolean beginTimePreAcross) {
        this.beginTimePreAcross = beginTimePreAcross;
    }
}
