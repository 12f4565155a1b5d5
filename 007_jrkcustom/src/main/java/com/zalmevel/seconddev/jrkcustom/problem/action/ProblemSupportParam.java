/*
 * Holds the problem-workflow reminder settings as a plain bean, mirroring most of the reminder
 * job's instance fields. Lombok supplies the constructors and toString, while the hand-written
 * setters return this so calls can chain. Unlike the job's fields, workflowId, devNodeId and
 * createNodeId are long and logModeId is a String.
 */
package com.zalmevel.seconddev.jrkcustom.problem.action;

import io.swagger.annotations.ApiModel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 问题流程处理实体类
 */
@ApiModel(value = "问题流程处理实体类")
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ProblemSupportParam {
    private long ZJF;
    private long workflowId;
    private long devNodeId;
    private long createNodeId;
    /**
     * frnum, srnum, scycle and atzjf are plain ints with no range checks, so zero or negative
     * values pass through unchanged.
     */
    private int frnum;
    private int srnum;
    private String frmsg;
    private String srmsg;
    private String groupname;
    private int scycle;
    private long qzcjr;
    private int atzjf;
    private String logModeId;
    private String btzjnr;
    private String yqtxbm;

    public long getZJF() {
        return ZJF;
    }

    public long getWorkflowId() {
        return workflowId;
    }

    public long getDevNodeId() {
        return devNodeId;
    }

    public long getCreateNodeId() {
        return createNodeId;
    }

    public int getFrnum() {
        return frnum;
    }

    public int getSrnum() {
        return srnum;
    }

    public String getFrmsg() {
        return frmsg;
    }

    public String getSrmsg() {
        return srmsg;
    }

    public String getGroupname() {
        return groupname;
    }

    public int getScycle() {
        return scycle;
    }

    public long getQzcjr() {
        return qzcjr;
    }

    public int getAtzjf() {
        return atzjf;
    }

    public String getLogModeId() {
        return logModeId;
    }

    public String getBtzjnr() {
        return btzjnr;
    }

    public String getYqtxbm() {
        return yqtxbm;
    }

    public ProblemSupportParam setZJF(long ZJF) {
        this.ZJF = ZJF;
        return this;
    }

    public ProblemSupportParam setWorkflowId(long workflowId) {
        this.workflowId = workflowId;
        return this;
    }

    public ProblemSupportParam setDevNodeId(long devNodeId) {
        this.devNodeId = devNodeId;
        return this;
    }

    public ProblemSupportParam setCreateNodeId(long createNodeId) {
        this.createNodeId = createNodeId;
        return this;
    }

    public ProblemSupportParam setFrnum(int frnum) {
        this.frnum = frnum;
        return this;
    }

    public ProblemSupportParam setSrnum(int srnum) {
        this.srnum = srnum;
        return this;
    }

    public ProblemSupportParam setFrmsg(String frmsg) {
        this.frmsg = frmsg;
        return this;
    }

    public ProblemSupportParam setSrmsg(String srmsg) {
        this.srmsg = srmsg;
        return this;
    }

    public ProblemSupportParam setGroupname(String groupname) {
        this.groupname = groupname;
        return this;
    }

    public ProblemSupportParam setScycle(int scycle) {
        this.scycle = scycle;
        return this;
    }

    public ProblemSupportParam setQzcjr(long qzcjr) {
        this.qzcjr = qzcjr;
        return this;
    }

    public ProblemSupportParam setAtzjf(int atzjf) {
        this.atzjf = atzjf;
        return this;
    }

    /**
     * Takes a String, unlike the cron job's int logModeId, so a numeric id must be converted
     * before it is stored.
     */
    public ProblemSupportParam setLogModeId(String logModeId) {
        this.logModeId = logModeId;
        return this;
    }

    public ProblemSupportParam setBtzjnr(String btzjnr) {
        this.btzjnr = btzjnr;
        return this;
    }

    public ProblemSupportParam setYqtxbm(String yqtxbm) {
        this.yqtxbm = yqtxbm;
        return this;
    }


}
