/*
 * Holds one message record's ids, title, people, and linked content and earlier-record id lists.
 */
package com.zalmevel.seconddev.customerservice.email.entity;

import java.util.List;

import lombok.Data;

/**
 * With no constructor annotation, only the default no-argument constructor exists, so fields are
 * filled through the generated setters.
 */
@Data
public class OtherDTO {
    //消息记录id
    private String recordId;
    //消息明细表行的id
    private Long otherId;
    //乱邮标志值
    private String other;
    //消息记录标题
    private String taskName;
    //消息记录通讯对象
    private String contactId;
    //消息记录相关客户
    private String customId;
    //消息记录创建人
    private String creator;
    //邮件内容表id
    private List<String> contentIdList;
    //上封邮件的消息记录id
    private List<String> lastRecordIdList;
    //批量id
    private String batchId;
}
