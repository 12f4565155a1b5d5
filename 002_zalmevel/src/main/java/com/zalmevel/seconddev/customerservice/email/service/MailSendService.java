package com.zalmevel.seconddev.customerservice.email.service;

import com.zalmevel.mc.api.entity.UserEntity;

public interface MailSendService {
    boolean sendMail(UserEntity sender,String tofolderName,UserEntity recipientEntity, String mailBody, String subject);
}
