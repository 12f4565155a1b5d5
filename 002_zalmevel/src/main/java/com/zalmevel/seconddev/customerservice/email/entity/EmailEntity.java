package com.zalmevel.seconddev.customerservice.email.entity;

import java.util.Calendar;

import lombok.Data;

/**
 * 一封群发邮件：主题、内容、发件人与收件人
 */
@Data
public class EmailEntity {
    //邮件主题
    private String subject;
    //邮件内容（html）
    private String content;
    //发件人id
    private String sender;
    //发件人姓名
    private String sendName;
    //发件人邮箱
    private String senderEmail;
    //回复邮箱
    private String replyEmail;
    //创建人id
    private String creater;
    //收件人邮箱，多个以分号分隔
    private String receiverList;
    //发送任务名称
    private String taskName;
    //发送时间
    private Calendar sendTime;
}
