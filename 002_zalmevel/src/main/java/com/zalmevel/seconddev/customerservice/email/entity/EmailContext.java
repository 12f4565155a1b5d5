/*
 * Lombok holder for one send: the shared EmailEntity with one receiver, its customer and contact,
 * and the log, record and batch ids.
 */
package com.zalmevel.seconddev.customerservice.email.entity;

import lombok.Data;

/**
 * 待发送的一封邮件及其记录
 */
@Data
public class EmailContext {
    private EmailEntity email;
    //发送日志id
    private String logId;
    //消息记录id
    private String recordId;
    //批次id
    private String batchId;
    private String receiverEmail;
    private String receiverName;
    private boolean flag;
    private String other;
    private String customId;
    private String customName;
    private String contactId;
    private String taskName;
}
