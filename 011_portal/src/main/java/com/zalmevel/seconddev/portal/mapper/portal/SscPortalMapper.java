package com.zalmevel.seconddev.portal.mapper.portal;

import com.zalmevel.seconddev.portal.entity.param.SscParam;

import org.apache.ibatis.annotations.Mapper;

/**
 * SSC门户
 */
@Mapper
public interface SscPortalMapper {


    //待办的到期提醒条数
    int getExpirationReminderCount(SscParam param);

    //证件到期提醒条数
    int getIdCardExpirationCount(SscParam param);

    //健康证书到期提醒条数
    int getHealthCertificateExpirationCount(SscParam param);

    //司龄到期提醒条数
    int getEmploymentAnniversaryCount(SscParam param);
}
