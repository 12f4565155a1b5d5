/*
 * Holds account ids, an organization number, an authorizing organization's id and name, and a
 * name, all as package-private strings without accessors.
 */
package com.zalmevel.seconddev.chapanda.esign.entity;

public class AccountInfoBean {
    /**
     *   账户id
     */
    String accountId;
    /**
     *  账户uid
     */
    String accountUid;
    String organizeNo;
    /**
     * AuthOrgId  权限组织id
     */
    String authOrgId;
    /**
     *  公司名称
     */
    String authOrgName;
    String name;


}
