/*
 * Mutable holder for one ESearch resource record: server address and name, the related customer
 * and customer name, one server account with its password, the last user, apply and planned end
 * dates, and a use status. Getters and setters store and return each value unchanged, and
 * @TableRef pairs the class with two table names.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.zalmevel.seconddev.cm.annotation.TableRef;

import java.util.Date;

@TableRef(e9 = "ESearchResource", e10 = "uf_ESearchResource")
public class ESearchResource {
    private String id;
    private String ip;
    private String serverName;
    private String relCustomer;
    private String customerName;
    /**
     * Only one account/password pair is kept here, unlike the separate account sets in
     * EM7Resource.
     */
    private String server_account;
    private String server_password;
    private String lastUser;
    /**
     * Both dates are kept by reference, so a caller that changes a returned Date changes this
     * record too.
     */
    private Date applyDate;
    private Date planEndDate;
    /**
     * Defaults to 0 when never set, since it is a primitive int.
     */
    private int useStatus;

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

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getServer_account() {
        return server_account;
    }

    public void setServer_account(String server_account) {
        this.server_account = server_account;
    }

    public String getServer_password() {
        return server_password;
    }

    public void setServer_password(String server_password) {
        this.server_password = server_password;
    }

    public String getLastUser() {
        return lastUser;
    }

    public void setLastUser(String lastUser) {
        this.lastUser = lastUser;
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
}
