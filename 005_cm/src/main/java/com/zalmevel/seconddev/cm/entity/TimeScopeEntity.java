/*
 * Mutable holder for one time range: a begin and an end time kept as strings, each with a boolean
 * that marks it as falling across a day boundary, plus a flag for a begin time on the previous
 * day, a minute count and a nested TimeSignScopeEntity. Nothing here checks or derives values.
 * Each field is set and read only through its own accessor, so callers decide how the strings,
 * flags and minutes agree.
 */
package com.zalmevel.seconddev.cm.entity;

public class TimeScopeEntity {


    private String beginTime;
    /**
     * Like the other flags, this is false until a setter runs; the string in beginTime carries no
     * day offset of its own.
     */
    private boolean beginTimeAcross;
    //前一天的
    private boolean beginTimePreAcross;

    private String endTime;
    private boolean endTimeAcross;


    /**
     * Stored as given; no code here computes it from beginTime and endTime, so it can disagree
     * with them.
     */
    private int workMins;

    /**
     * Null until setTimeSignScopeEntity is called, so readers of the getter must handle null.
     */
    private TimeSignScopeEntity timeSignScopeEntity;

    /**
     * Getter - beginTime
     *
     * @return beginTime
     */
    public String getBeginTime() {
        return this.beginTime;
    }

    /**
     * Setter - beginTime
     *
     * @param beginTime
     */
    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Getter - beginTimeAcross
     *
     * @return beginTimeAcross
     */
    public boolean getBeginTimeAcross() {
        return this.beginTimeAcross;
    }

    /**
     * Setter - beginTimeAcross
     *
     * @param beginTimeAcross
     */
    public void setBeginTimeAcross(boolean beginTimeAcross) {
        this.beginTimeAcross = beginTimeAcross;
    }

    /**
     * Getter - endTime
     *
     * @return endTime
     */
    public String getEndTime() {
        return this.endTime;
    }

    /**
     * Setter - endTime
     *
     * @param endTime
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Getter - endTimeAcross
     *
     * @return endTimeAcross
     */
    public boolean getEndTimeAcross() {
        return this.endTimeAcross;
    }

    /**
     * Setter - endTimeAcross
     *
     * @param endTimeAcross
     */
    public void setEndTimeAcross(boolean endTimeAcross) {
        this.endTimeAcross = endTimeAcross;
    }

    public TimeScopeEntity() {
    }

    /**
     * Getter - workMins
     *
     * @return workMins
     */
    public int getWorkMins() {
        return this.workMins;
    }

    /**
     * Setter - workMins
     *
     * @param workMins
     */
    public void setWorkMins(int workMins) {
        this.workMins = workMins;
    }

    public TimeSignScopeEntity getTimeSignScopeEntity() {
        return timeSignScopeEntity;
    }

    public void setTimeSignScopeEntity(TimeSignScopeEntity timeSignScopeEntity) {
        this.timeSignScopeEntity = timeSignScopeEntity;
    }


    public boolean isBeginTimePreAcross() {
        return beginTimePreAcross;
    }

    public void setBeginTimePreAcross(boolean beginTimePreAcross) {
        this.beginTimePreAcross = beginTimePreAcross;
    }
}
