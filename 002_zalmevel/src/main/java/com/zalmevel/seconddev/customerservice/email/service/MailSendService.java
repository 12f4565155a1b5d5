/*
 * Declares sending a titled mail with content and a URL between two users.
 */
package com.zalmevel.seconddev.customerservice.email.service;

import com.zalmevel.mc.api.entity.UserEntity;

public interface MailSendService {
    boolean sendMail(UserEntity receiver,String url,UserEntity sender, String title, String content);
}
