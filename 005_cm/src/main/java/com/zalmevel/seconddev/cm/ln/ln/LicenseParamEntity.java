package com.zalmevel.seconddev.cm.ln.ln;

import com.zalmevel.seconddev.cm.util.StringUtil;

/**
 * Carries the same request fields that LicenseDownload reads. The numeric getters pass the stored
 * value and a default to StringUtil.doubleStringToInt. Text fields such as companyname,
 * expiration, startDate and availableModule come back exactly as stored.
 */
public class LicenseParamEntity {
	/**
	 * Stored as submitted. LicenseDownload compares the MD5 hex of this value with the configured
	 * password.
	 */
	private String psw;
	//企业名称
	private String companyname;
	//license 序列号key
	private String licensecode;
	//license 类型，产品编码
	private String licensetype;
	// 是否限制用户 0 默认数值 1 不限制
	private String usercounttype;
	//最大用户数
	private String usercount;
	// 是否并发
	private String usercountconcurrent;
	//是否限制时间 0 默认数值 1 不限制
	private String expirationtype;
	//过期日期
	private String expiration;

	//错误返回页
	private String errorUrl;
	//来源
	private String from;

	//客户ID,即大数字ID
	private String cid;

	private String scType;
	private String scCount;

	private String tenantType;
	private String tenantCount;
	private String availableModule;//模块字符串
	private String startDate;//起始时间

	private String uuid;//唯一标识
	private String appHrmNum;//已启用人员数
	private String deployType;
	private String hrmNum;
	private String supplierNum;

	public String getAppHrmNum() {
		return StringUtil.doubleStringToInt(appHrmNum, 0);
	}

	public void setAppHrmNum(String appHrmNum) {
		this.appHrmNum = appHrmNum;
	}

	public String getDeployType() {
		return StringUtil.doubleStringToInt(deployType, 0);

	}

	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}

	public String getHrmNum() {
		return StringUtil.doubleStringToInt(hrmNum, 0);
	}

	public void setHrmNum(String hrmNum) {
		this.hrmNum = hrmNum;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getLicensecode() {
		return licensecode;
	}

	public void setLicensecode(String licensecode) {
		this.licensecode = licensecode;
	}

	public String getLicensetype() {
		return licensetype;
	}

	public void setLicensetype(String licensetype) {
		this.licensetype = licensetype;
	}

	public String getUsercounttype() {
		return StringUtil.doubleStringToInt(usercounttype, 0);
	}

	public void setUsercounttype(String usercounttype) {
		this.usercounttype = usercounttype;
	}

	public String getUsercount() {
		// A value of 999999 is what LicenseDownload sends when usercounttype is "1".
		return StringUtil.doubleStringToInt(usercount, 0);
	}

	public void setUsercount(String usercount) {
		this.usercount = usercount;
	}

	public String getUsercountconcurrent() {
		return StringUtil.doubleStringToInt(usercountconcurrent, 0);
	}

	public void setUsercountconcurrent(String usercountconcurrent) {
		this.usercountconcurrent = usercountconcurrent;
	}

	public String getExpirationtype() {
		return StringUtil.doubleStringToInt(expirationtype, 0);
	}

	public void setExpirationtype(String expirationtype) {
		this.expirationtype = expirationtype;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public String getErrorUrl() {
		return errorUrl;
	}

	public void setErrorUrl(String errorUrl) {
		this.errorUrl = errorUrl;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * The customer ID goes through the same conversion as the counts. LicenseDownload defaults it
	 * to "0".
	 */
	public String getCid() {
		return StringUtil.doubleStringToInt(cid, 0);
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getScType() {
		// The default here is 1, matching the "1" default for scType in LicenseDownload. Every
		// other numeric getter defaults to 0.
		return StringUtil.doubleStringToInt(scType, 1);
	}

	public void setScType(String scType) {
		this.scType = scType;
	}

	/**
	 * Returned raw, unlike tenantCount and the other counts, so a caller may get null or a decimal
	 * string here.
	 */
	public String getScCount() {
		return scCount;
	}

	public void setScCount(String scCount) {
		this.scCount = scCount;
	}

	public String getTenantType() {
		return StringUtil.doubleStringToInt(tenantType, 0);
	}

	public void setTenantType(String tenantType) {
		this.tenantType = tenantType;
	}

	public String getTenantCount() {
		return StringUtil.doubleStringToInt(tenantCount, 0);
	}

	public void setTenantCount(String tenantCount) {
		this.tenantCount = tenantCount;
	}

	public String getAvailableModule() {
		return availableModule;
	}

	public void setAvailableModule(String availableModule) {
		this.availableModule = availableModule;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSupplierNum() {
		return StringUtil.doubleStringToInt(supplierNum, 0);
	}

	public void setSupplierNum(String supplierNum) {
		this.supplierNum = supplierNum;
	}
}
