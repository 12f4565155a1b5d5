/*
 * Mutable holder for one EM7 resource record: the server's address and name, the customer it is
 * tied to, and separate account names and passwords for the EM7 side and the server itself. It
 * also records who last used the resource, apply and planned end dates, a use status and three
 * environment attributes. Each field has a plain getter and setter that store and return the value
 * unchanged, and @TableRef pairs the class with two table names.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.zalmevel.seconddev.cm.annotation.TableRef;

import java.util.Date;

@TableRef(e9 = "EM7Resource",e10 = "uf_EM7Resource")
public class EM7Resource {
    private String id;
    private String ip;//EM7 机器服务器的ip
    private String serverName;//服务器名
    /**
     * relCustomer and customerName are independent strings, so updating one does not update the
     * other.
     */
    private String relCustomer;
    private String customerName;
    /**
     * loginName, em7_userName and server_userName are three unrelated strings, and none is filled
     * from another.
     */
    private String loginName;
    private String em7_userName;
    /**
     * Both passwords are held as plain Strings exactly as set, and nothing here transforms them.
     */
    private String em7_password;
    private String server_userName;
    private String server_password;
    private String lastUser;
    /**
     * Dates are stored by reference, and the class does not relate applyDate to planEndDate, so
     * any ordering between them is up to callers.
     */
    private Date applyDate;
    private Date planEndDate;
    /**
     * A primitive int, so a record whose use status was never set reads 0.
     */
    private int useStatus;
    private String hjlx;//环境类型
    private String hjmc;//环境名称
    private String hjid;//环境id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRelCustomer() {
        return relCustomer;
    }

    public void setRelCustomer(String relCustomer) {
        this.relCustomer = relCustomer;
    }

    public Date getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    public Date getPlanEndDate() {
        return planEndDate;
    }

    public void setPlanEndDate(Date planEndDate) {
        this.planEndDate = planEndDate;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }

    public String getLastUser() {
        return lastUser;
    }

    public String getEm7_userName() {
        return em7_userName;
    }

    public void setEm7_userName(String em7_userName) {
        this.em7_userName = em7_userName;
    }

    public String getEm7_password() {
        return em7_password;
    }

    public void setEm7_password(String em7_password) {
        this.em7_password = em7_password;
    }

    public String getServer_userName() {
        return server_userName;
    }

    public void setServer_userName(String server_userName) {
        this.server_userName = server_userName;
    }

    public String getServer_password() {
        return server_password;
    }

    public void setServer_password(String server_password) {
        this.server_password = server_password;
    }

    public void setLastUser(String lastUser) {
        this.lastUser = lastUser;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
    public String getHjlx() {
        return hjlx;
    }

    public void setHjlx(String hjlx) {
        this.hjlx = hjlx;
    }
    public String getHjmc() {
        return hjmc;
    }

    public void setHjmc(String hjmc) {
        this.hjmc = hjmc;
    }

    public String getHjid() {
        return hjid;
    }

    public void setHjid(String hjid) {
        this.hjid = hjid;
    }
}
