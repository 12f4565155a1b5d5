/*
 * Lombok data holder made up only of strings: group id and name, creator and creator login id,
 * receivers and at-users by id, login id and last name, plus code, operation, project name, remark
 * and isnogroup.
 */
package com.zalmevel.seconddev.cm.vo;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class ImParamVO {

    private String atLastName;

    private String atUserLoginIds;

    private String atUserids;

    private String code;

    private String creator;

    private String creatorLoginId;

    private String groupid;

    private String groupname;

    private String isnogroup;

    private String operation;

    private String projectName;

    private String receiverLastName;

    private String receiverLoginIds;

    private String receivers;

    private String remark;
}
