/*
 * Mutable record of one customer demo environment. TableRef gives it a table name for each of e9
 * and e10. Each field is tied by its Column annotation to a column name, a label and, for some, a
 * sort value. The annotations are the only mapping data here, and the Java field name and
 * fieldName differ for several fields, such as password and password1. Getters and setters pass
 * values straight through with no checks.
 */
package com.zalmevel.seconddev.cm.entity.cus;

import com.zalmevel.seconddev.cm.annotation.Column;
import com.zalmevel.seconddev.cm.annotation.TableRef;

@TableRef(e9 = "CE_CustomerDemoRecord",e10 = "uf_ce_customerdemorecord")
public class CusDemoRecordEntity {

    /**
     * Boxed Long, so the id is null until set, unlike a primitive.
     */
    @Column(des = "ID",fieldName = "id")
    private Long id;


    //系统环境地址
    @Column(des = "客户环境路径",fieldName = "systempath",sort = 1)
    private String systempath;


    /**
     * Shares sort value 1 with systempath, so sort alone does not fix the order of these two.
     */
    @Column(des = "客户ID",fieldName = "customerid",sort = 1)
    private String customerId;

    //数据库服务端IP
    @Column(des = "数据库服务器IP",fieldName = "serveripid",sort = 2)
    private String serverIpId;

    //数据库名称
    @Column(des = "数据库名称",fieldName = "dbname",sort = 3)
    private String dbname;

    //用户名
    @Column(des = "用户名",fieldName = "username",sort = 4)
    private String username;

    //密码
    @Column(des = "密码",fieldName = "password1",sort = 5)
    private String password;

    //已打最新升级包
    @Column(des = "已打最新升级包",fieldName = "installupgrade",sort = 6)
    private String installUpgrade;

    //产品类型
    @Column(des = "产品类型",fieldName = "ptype",sort = 7)
    private String ptype;

    //使用状态
    @Column(des = "使用状态",fieldName = "usestatus",sort = 8)
    private String usestatus;

    //使用人
    @Column(des = "使用人",fieldName = "lastusepersonid",sort = 9)
    private String lastusepersonid;


    //其他备注
    @Column(des = "备注",fieldName = "otherremark",sort = 11)
    private String otherRemark;

    /**
     * Like id, these three fields carry no sort value, unlike the labelled business fields above.
     */
    @Column(des = "systemPathId",fieldName = "systempathid")
    private String systemPathId;

    @Column(des = "baseId",fieldName = "baseid")
    private String baseId;


    /**
     * Kept as a string, so no date format is enforced on read or write.
     */
    @Column(des = "最后使用日期",fieldName = "lastusedate")
    private String lastUseDate;


    public String getSystempath() {
        return systempath;
    }

    public void setSystempath(String systempath) {
        this.systempath = systempath;
    }


    public String getServerIpId() {
        return serverIpId;
    }

    public void setServerIpId(String serverIpId) {
        this.serverIpId = serverIpId;
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Backed by the column password1 according to its Column annotation, not by a column named
     * password.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getInstallUpgrade() {
        return installUpgrade;
    }

    public void setInstallUpgrade(String installUpgrade) {
        this.installUpgrade = installUpgrade;
    }


    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getUsestatus() {
        return usestatus;
    }

    public void setUsestatus(String usestatus) {
        this.usestatus = usestatus;
    }

    public String getLastusepersonid() {
        return lastusepersonid;
    }

    public void setLastusepersonid(String lastusepersonid) {
        this.lastusepersonid = lastusepersonid;
    }

    public String getOtherRemark() {
        return otherRemark;
    }

    public void setOtherRemark(String otherRemark) {
        this.otherRemark = otherRemark;
    }

    public Long getId() {
        return id;
    }

    /**
     * Accepts null, which leaves the record without an id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getSystemPathId() {
        return systemPathId;
    }

    public void setSystemPathId(String systemPathId) {
        this.systemPathId = systemPathId;
    }

    public String getBaseId() {
        return baseId;
    }

    public void setBaseId(String baseId) {
        this.baseId = baseId;
    }

    public String getLastUseDate() {
        return lastUseDate;
    }

    public void setLastUseDate(String lastUseDate) {
        this.lastUseDate = lastUseDate;
    }

    /**
     * The Java name customerId differs only in letter case from its column customerid.
     */
    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
