/*
 * Holds the fixed settings for the FocusSend mail web service: the default endpoint, the account
 * login and password, and the suffix used to rewrite sender domains.
 */
package com.zalmevel.seconddev.customerservice.email;

public class EmailConstant {

    public static final String ADDRESS = "http://app.focussend.com/Webservice/FocussendWebservice.asmx";

    /**
     * FocusSend 账号
     */
    public static final String EMAIL = "mailer@corp.example";
    public static final String PWD = "YOUR_PASSWORD";

    public static final String EMAIL_SUFFIX = "@letter2020.corp.";


}
