/*
 * Holds one customer system record as plain mutable state: identifiers, version references, paths,
 * contact details and integer flags, with a getter and setter per field and no other logic. The
 * class-level @TableRef carries two table names, and each field's @Column carries a description
 * (des), a column name (fieldName) and, for some fields, a sort value. Nothing in this class reads
 * those annotations. Setters store their argument unchanged, with no validation, conversion or
 * defaulting, so whatever code fills or reads the entity sees exactly what was last set.
 */
package com.zalmevel.seconddev.cm.entity.cus;

import com.zalmevel.seconddev.cm.annotation.Column;
import com.zalmevel.seconddev.cm.annotation.TableRef;

/**
 * Two table names are attached under the attributes e9 and e10, which differ only by a prefix, so
 * the same field set is declared against both names.
 */
@TableRef(e9 = "CE_CustomerSystemRecord", e10 = "uf_CE_CustomerSystemRecord")
public class CusSysRecordEntity {

    /**
     * The key is a boxed Long, so an entity that has not been assigned an id reports null rather
     * than 0.
     */
    @Column(des = "ID", fieldName = "id")
    private Long id;

    /**
     * The description reads "customer name" while the field is named customerId and holds a
     * String, so the stored value's form depends on whoever sets it. sort values run 1 through 11
     * across the fields declared next.
     */
    @Column(des = "客户名称", fieldName = "customerid1", sort = 1)
    private String customerId;

    /**
     * The column names cannot be derived from the Java names by one fixed rule. Most simply
     * lower-case or keep the Java name and append "1", as sysVersionId becomes sysversionid1, but
     * several are shortened, so fieldName is the only place the exact name is recorded.
     */
    @Column(des = "系统版本", fieldName = "sysversionid1", sort = 2)
    private String sysVersionId;

    /**
     * Here the Java name patchVersionId maps to patchversioni1, a shortened column name rather
     * than patchversionid1.
     */
    @Column(des = "当前补丁包版本", fieldName = "patchversioni1", sort = 3)
    private String patchVersionId;

    @Column(des = "负责人", fieldName = "principalid1", sort = 4)
    private String principalId;

    @Column(des = "最新升级包", fieldName = "upgradePackag1", sort = 5)
    private String upgradePackage;

    /**
     * The flag fields such as this one are primitive int, so an entity that never had the flag set
     * reads 0. That is indistinguishable from an explicit 0, unlike the Long fields, which stay
     * null.
     */
    @Column(des = "是否标准产品", fieldName = "isStandard1", sort = 6)
    private int isStandard;

    @Column(des = "操作系统版本", fieldName = "osVersionId1", sort = 7)
    private String osVersionId;

    /**
     * This column name, preDbVersioni, has no trailing "1", unlike its neighbour dbVersionId1.
     */
    @Column(des = "变更前数据库版本", fieldName = "preDbVersioni", sort = 8)
    private String preDbVersionId;

    @Column(des = "数据库版本", fieldName = "dbVersionId1", sort = 9)
    private String dbVersionId;

    @Column(des = "客户升级包路径", fieldName = "upgradePath1", sort = 10)
    private String upgradePath;

    @Column(des = "备注", fieldName = "baseRemark1", sort = 11)
    private String baseRemark;

    /**
     * The sort values do not follow declaration order. This field has sort 41 while the next one
     * has 15, so ordering by sort would place svnpath after secUrl (28), not between baseRemark
     * (11) and svnpathw (15).
     */
    @Column(des = "SVN内网地址", fieldName = "svnpath1", sort = 41)
    private String svnpath;

    /**
     * After 11, the sort sequence jumps to 15, 18, 19, 21, 22 and 28, so the values are not
     * contiguous.
     */
    @Column(des = "SVN外网地址", fieldName = "svnpathw1", sort = 15)
    private String svnpathw;

    @Column(des = "应用服务器版本", fieldName = "asVersionId1", sort = 18)
    private String asVersionId;

    @Column(des = "JDK版本", fieldName = "jdkVersionId1", sort = 19)
    private String jdkVersionId;

    @Column(des = "初始客户系统版本", fieldName = "startsysVersion1", sort = 21)
    private String startsysVersion;

    @Column(des = "初始补丁包版本", fieldName = "startpatchVersion1", sort = 22)
    private String startpatchVersion;

    @Column(des = "客户生产环境二级路径", fieldName = "secUrl1", sort = 28)
    private String secUrl;

    /**
     * From here on, no field sets sort, and each des is simply the Java name.
     */
    @Column(des = "systemPathId", fieldName = "systemPathId1")
    private int systemPathId;

    @Column(des = "serverIpId", fieldName = "serverIpId1")
    private String serverIpId;

    @Column(des = "dbname", fieldName = "dbname1")
    private String dbname;

    @Column(des = "username", fieldName = "username1")
    private String username;

    @Column(des = "password", fieldName = "password1")
    private String password;

    @Column(des = "installUpgrade", fieldName = "installupgrad1")
    private String installUpgrade;

    /**
     * A second boxed Long. Unlike the String-typed person and updater ids elsewhere, this one is
     * kept as a number.
     */
    @Column(des = "lastUsePersonId", fieldName = "lastuseperson1")
    private Long lastUsePersonId;

    /**
     * The last-use date is kept as a String, so no date parsing or format check happens in this
     * class.
     */
    @Column(des = "lastUseDate", fieldName = "lastUseDate1")
    private String lastUseDate;

    @Column(des = "otherRemark", fieldName = "otherRemark1")
    private String otherRemark;

    /**
     * Like the other int fields, deleted reads 0 until something sets it, so a freshly built
     * entity reports 0 here.
     */
    @Column(des = "deleted", fieldName = "deleted1")
    private int deleted;

    @Column(des = "updaterId", fieldName = "updaterId1")
    private String updaterId;

    @Column(des = "contacter", fieldName = "contacter1")
    private String contacter;

    @Column(des = "contactPhone", fieldName = "contactPhone1")
    private String contactPhone;

    @Column(des = "linkMode", fieldName = "linkMode1")
    private String linkMode;

    @Column(des = "性能监控是否升级", fieldName = "isMonitor1")
    private int isMonitor;

    @Column(des = "手机功能是否有开发", fieldName = "isMobile1")
    private int isMobile;

    @Column(des = "oemVersionId", fieldName = "oemVersionId1")
    private String oemVersionId;

    @Column(des = "ispatch", fieldName = "ispatch1")
    private int ispatch;

    @Column(des = "代码认证功能是否已升级", fieldName = "isauth1")
    private int isauth;

    @Column(des = "hisPathRule", fieldName = "hisPathRule1")
    private int hisPathRule;

    @Column(des = "是否为涉密企业", fieldName = "isConfidential1")
    private int isConfidential;

    @Column(des = "升级包是否需要源码", fieldName = "needSrc1")
    private int needSrc;

    /**
     * The column name upgradetoolprupgrade breaks the trailing-"1" pattern the other columns
     * mostly follow.
     */
    @Column(des = "upgradeToolProvide", fieldName = "upgradetoolprupgrade")
    private int upgradeToolProvide;

    @Column(des = "pathnum", fieldName = "pathnum1")
    private String pathnum;

    @Column(des = "hasmanager", fieldName = "hasmanager1")
    private int hasmanager;

    @Column(des = "canftp", fieldName = "canftp1")
    private int canftp;

    /**
     * Returns the boxed id as stored, which may be null for an entity that has not been assigned
     * one.
     */
    public Long getId() {
        return id;
    }

    /**
     * Accepts null, which clears the id, since the setter performs no check.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getSysVersionId() {
        return sysVersionId;
    }

    public void setSysVersionId(String sysVersionId) {
        this.sysVersionId = sysVersionId;
    }

    public String getPatchVersionId() {
        return patchVersionId;
    }

    public void setPatchVersionId(String patchVersionId) {
        this.patchVersionId = patchVersionId;
    }

    public String getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(String principalId) {
        this.principalId = principalId;
    }

    public String getUpgradePackage() {
        return upgradePackage;
    }

    public void setUpgradePackage(String upgradePackage) {
        this.upgradePackage = upgradePackage;
    }

    public int getIsStandard() {
        return isStandard;
    }

    /**
     * Any int is accepted, so the setter does not restrict the flag to a particular set of values.
     */
    public void setIsStandard(int isStandard) {
        this.isStandard = isStandard;
    }

    public String getOsVersionId() {
        return osVersionId;
    }

    public void setOsVersionId(String osVersionId) {
        this.osVersionId = osVersionId;
    }

    public String getPreDbVersionId() {
        return preDbVersionId;
    }

    public void setPreDbVersionId(String preDbVersionId) {
        this.preDbVersionId = preDbVersionId;
    }

    public String getDbVersionId() {
        return dbVersionId;
    }

    public void setDbVersionId(String dbVersionId) {
        this.dbVersionId = dbVersionId;
    }

    public String getUpgradePath() {
        return upgradePath;
    }

    public void setUpgradePath(String upgradePath) {
        this.upgradePath = upgradePath;
    }

    public String getBaseRemark() {
        return baseRemark;
    }

    public void setBaseRemark(String baseRemark) {
        this.baseRemark = baseRemark;
    }

    public String getSvnpath() {
        return svnpath;
    }

    public void setSvnpath(String svnpath) {
        this.svnpath = svnpath;
    }

    public String getSvnpathw() {
        return svnpathw;
    }

    public void setSvnpathw(String svnpathw) {
        this.svnpathw = svnpathw;
    }

    public String getAsVersionId() {
        return asVersionId;
    }

    public void setAsVersionId(String asVersionId) {
        this.asVersionId = asVersionId;
    }

    public String getJdkVersionId() {
        return jdkVersionId;
    }

    public void setJdkVersionId(String jdkVersionId) {
        this.jdkVersionId = jdkVersionId;
    }

    public String getStartsysVersion() {
        return startsysVersion;
    }

    public void setStartsysVersion(String startsysVersion) {
        this.startsysVersion = startsysVersion;
    }

    public String getStartpatchVersion() {
        return startpatchVersion;
    }

    public void setStartpatchVersion(String startpatchVersion) {
        this.startpatchVersion = startpatchVersion;
    }

    public String getSecUrl() {
        return secUrl;
    }

    public void setSecUrl(String secUrl) {
        this.secUrl = secUrl;
    }

    public int getSystemPathId() {
        return systemPathId;
    }

    public void setSystemPathId(int systemPathId) {
        this.systemPathId = systemPathId;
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

    /**
     * Returns null when no person id has been set, because the field is a Long.
     */
    public Long getLastUsePersonId() {
        return lastUsePersonId;
    }

    public void setLastUsePersonId(Long lastUsePersonId) {
        this.lastUsePersonId = lastUsePersonId;
    }

    public String getLastUseDate() {
        return lastUseDate;
    }

    /**
     * Stores the text as given; the setter applies no normalisation or format check.
     */
    public void setLastUseDate(String lastUseDate) {
        this.lastUseDate = lastUseDate;
    }

    public String getOtherRemark() {
        return otherRemark;
    }

    public void setOtherRemark(String otherRemark) {
        this.otherRemark = otherRemark;
    }

    public int getDeleted() {
        return deleted;
    }

    /**
     * Writes the flag value directly; the setter performs no other action.
     */
    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getUpdaterId() {
        return updaterId;
    }

    public void setUpdaterId(String updaterId) {
        this.updaterId = updaterId;
    }

    public String getContacter() {
        return contacter;
    }

    public void setContacter(String contacter) {
        this.contacter = contacter;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getLinkMode() {
        return linkMode;
    }

    public void setLinkMode(String linkMode) {
        this.linkMode = linkMode;
    }

    public int getIsMonitor() {
        return isMonitor;
    }

    public void setIsMonitor(int isMonitor) {
        this.isMonitor = isMonitor;
    }

    public int getIsMobile() {
        return isMobile;
    }

    public void setIsMobile(int isMobile) {
        this.isMobile = isMobile;
    }

    public String getOemVersionId() {
        return oemVersionId;
    }

    public void setOemVersionId(String oemVersionId) {
        this.oemVersionId = oemVersionId;
    }

    public int getIspatch() {
        return ispatch;
    }

    public void setIspatch(int ispatch) {
        this.ispatch = ispatch;
    }

    public int getIsauth() {
        return isauth;
    }

    public void setIsauth(int isauth) {
        this.isauth = isauth;
    }

    public int getHisPathRule() {
        return hisPathRule;
    }

    public void setHisPathRule(int hisPathRule) {
        this.hisPathRule = hisPathRule;
    }

    public int getIsConfidential() {
        return isConfidential;
    }

    public void setIsConfidential(int isConfidential) {
        this.isConfidential = isConfidential;
    }

    public int getNeedSrc() {
        return needSrc;
    }

    public void setNeedSrc(int needSrc) {
        this.needSrc = needSrc;
    }

    public int getUpgradeToolProvide() {
        return upgradeToolProvide;
    }

    public void setUpgradeToolProvide(int upgradeToolProvide) {
        this.upgradeToolProvide = upgradeToolProvide;
    }

    public String getPathnum() {
        return pathnum;
    }

    public void setPathnum(String pathnum) {
        this.pathnum = pathnum;
    }

    public int getHasmanager() {
        return hasmanager;
    }

    public void setHasmanager(int hasmanager) {
        this.hasmanager = hasmanager;
    }

    public int getCanftp() {
        return canftp;
    }

    /**
     * Like every setter in the class, this stores the argument without validation, and the object
     * has no side effects beyond the field write.
     */
    public void setCanftp(int canftp) {
        this.canftp = canftp;
    }
}
