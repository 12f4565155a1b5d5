/*
 * Carries five reminder counts, each paired with a URL string; Lombok's @Data generates their
 * getters, setters, equals, hashCode and toString.
 */
package com.zalmevel.seconddev.portal.entity.po;

import lombok.Data;

@Data
public class ExpirationReminderPo {

//    劳动合同到期提醒
    private int contractExpiration;

    private String contractExpirationUrl;
//    身份证到期提醒
    private int idCardExpiration;

    private String idCardExpirationUrl;

//    健康证到期提醒
    private int healthCertificateExpiration;

    private String healthCertificateExpirationUrl;

//    入职周年提醒
    private int employmentAnniversary;

    private String employmentAnniversaryUrl;

//    生日提醒
    private int birthdayNum;

    /**
     * Lombok names these accessors getBirthdayNum and getBirthdayNumUrl, keeping the Num suffix.
     */
    private String birthdayNumUrl;
}
