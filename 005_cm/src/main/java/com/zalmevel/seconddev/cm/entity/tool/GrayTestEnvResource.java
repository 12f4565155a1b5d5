/*
 * Lombok data holder for one gray test environment resource: the branch, project, server login,
 * Jenkins job and a request id.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class GrayTestEnvResource {

    private String branchName;

    private String projectName;

    private String serverIP;

    private String wdz;

    private String applicant;

    private String applicationPath;

    private String jenkinsJobName;

    private String jenkinsUrl;

    private String jzrq;

    private String requestId;

    private String serverPass;

    private String serverUserName;

    private String wdlx;
}
