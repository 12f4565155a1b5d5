/*
 * Holds one mail task's fields, which the proxy's batchSend writes into the task's record file.
 */
package com.focussend;

import java.util.Calendar;

/**
 * Stand-in for the mail service client: a send task (its name, subject, sender and date).
 */
public class FocusTask {

    private String taskName;

    private String subject;

    private String senderName;

    private String senderEmail;

    private String replyEmail;

    private Calendar sendDate;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getReplyEmail() {
        return replyEmail;
    }

    public void setReplyEmail(String replyEmail) {
        this.replyEmail = replyEmail;
    }

    public Calendar getSendDate() {
        return sendDate;
    }

    public void setSendDate(Calendar sendDate) {
        this.sendDate = sendDate;
    }
}
