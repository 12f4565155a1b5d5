/*
 * Lombok request body; the javax constraints on email and contacterIdList apply only where the
 * object is validated.
 */
package com.zalmevel.seconddev.customerservice.email.entity;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 群发邮件请求：邮件、收件联系人与联系记录内容
 */
@Data
public class EmailDTO {
    @NotNull
    private EmailEntity email;
    //通讯对象（联系人）id
    @NotEmpty
    private List<String> contacterIdList;
    //客服负责人
    private String csCustomerId;
    //乱邮标志值
    private String other;
    //附件id
    private String extraFileId;
    //联系方式
    private String contactModeId;
    //联系内容id
    private List<String> contactContentIdList;
    //上封邮件的消息记录id
    private List<String> lastRecordIds;
    private String remark;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    //是否发送邮件（否时只保存联系记录）
    private Boolean isSendEmail;
    //是否按客户名和联系人名套用称呼
    private boolean flag;
    //允许批量发送时的最大线程数
    private int maxThread;

    /**
     * A null isSendEmail reads as false, so mail goes out only on an explicit true; Lombok names
     * the wrapper's own getter getIsSendEmail.
     */
    public boolean isSendEmail() {
        return Boolean.TRUE.equals(isSendEmail);
    }
}
