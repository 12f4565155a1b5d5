package com.zalmevel.seconddev.cm.mockdata;

import java.util.ArrayList;
import java.util.List;

/**
 * Mock data for a task package. Every field starts with a fixed sample value, so a new instance is
 * usable without any setup, and the setters overwrite those values.
 */
public class TaskPackMockVO {
	
	/**
	 * Unset text fields start as empty strings rather than null.
	 */
	String packageNumber = "";// 包编号
	String systempath = "10.10.33.43";// 系统路径
	String upgradePath = "A示例客户";// 升级路径
	/**
	 * userid and departmentid are ints, while customerId and the other ids are strings.
	 */
	int userid = 6607;// 提交人员 当前操作人员
	int departmentid = 36;// 提交部门 所在部门
	/**
	 * Comma-joined ids that keep a trailing comma, e.g. "2170,". Note that String.split drops the
	 * trailing empty part.
	 */
	String allSupDepartmentIds = "2170,";// 所有上级部门
	String dev_property = "50";// 开发属性
	String khhjbh = "1704356HNSDSJGLJ";// 客户环境编号
	String title = "公文正文协同编辑需求-其他";// 标题
	String customerName = "示例客户集团";// 客户 所属客户表客户名称
	String customerId = "1937794";// 客户 所属客户表客户编号
	/**
	 * Every entry returned by getRightFilePathListFinal starts with this same path.
	 */
	String svnpath = "http://192.168.0.70/svn/A示例客户";// svn路径
	String sys_module = "52";// 策划系统
	String errFilePath = "";// 通用代码错误文件路径
	String upgradePathErroPath = "";// 升级包系统路径配置错误文件路径
	String standardErrorPath = "";// 标准错误文件路径
	String src4JsFileListStr = "";// 错误js地址
	String standardListStr = "";// 标准catchError的js文件列表
	String versionUpgradeTasks = "";// 升级包关联任务
	String versionUpgradeLockTasks = "";// 升级包阻塞任务
	String taskUnLocked = "";// 阻塞包是否已完结
	/**
	 * A string flag where "0" means not packing. It is kept as a string, unlike the boolean flags
	 * below.
	 */
	String isPacking = "0";// 是否正在打包
	String packingMessage = "";// 提示信息
	// ==============================变量================================
	boolean canGeneratorPackage = true;// 是否可以生成升级包
	boolean canAddCommonProblemFile = true;// 可以打包常见问题文件
	boolean canPackFileList = false;// 可以打包文件目录

	/**
	 * Builds a new list on every call, so a caller can change the result without affecting later
	 * calls. Each file appears twice, once with the suffix (V4) and once with (V5).
	 */
	public List<String> getRightFilePathListFinal() {
		List<String> rightFilePathListFinal = new ArrayList<String>();

		rightFilePathListFinal = new ArrayList<String>();
		rightFilePathListFinal.add("http://192.168.0.70/svn/A示例客户/docs/e9/index.jsp(V4)");
		rightFilePathListFinal.add("http://192.168.0.70/svn/A示例客户/docs/e9/index.jsp(V5)");
		rightFilePathListFinal.add("http://192.168.0.70/svn/A示例客户/docs/e9/index2file.jsp(V4)");
		rightFilePathListFinal.add("http://192.168.0.70/svn/A示例客户/docs/e9/index2file.jsp(V5)");

		return rightFilePathListFinal;
	}

	public String getPackageNumber() {
		return packageNumber;
	}

	public void setPackageNumber(String packageNumber) {
		this.packageNumber = packageNumber;
	}
	

	public String getSystempath() {
		return systempath;
	}

	public void setSystempath(String systempath) {
		this.systempath = systempath;
	}

	public String getUpgradePath() {
		return upgradePath;
	}

	public void setUpgradePath(String upgradePath) {
		this.upgradePath = upgradePath;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(int departmentid) {
		this.departmentid = departmentid;
	}

	public String getAllSupDepartmentIds() {
		return allSupDepartmentIds;
	}

	public void setAllSupDepartmentIds(String allSupDepartmentIds) {
		this.allSupDepartmentIds = allSupDepartmentIds;
	}

	public String getDev_property() {
		return dev_property;
	}

	public void setDev_property(String dev_property) {
		this.dev_property = dev_property;
	}

			

	public String getKhhjbh() {
		return khhjbh;
	}

	public void setKhhjbh(String khhjbh) {
		this.khhjbh = khhjbh;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getSvnpath() {
		return svnpath;
	}

	public void setSvnpath(String svnpath) {
		this.svnpath = svnpath;
	}

	public String getSys_module() {
		return sys_module;
	}

	public void setSys_module(String sys_module) {
		this.sys_module = sys_module;
	}

	public String getErrFilePath() {
		return errFilePath;
	}

	public void setErrFilePath(String errFilePath) {
		this.errFilePath = errFilePath;
	}

	public String getUpgradePathErroPath() {
		return upgradePathErroPath;
	}

	public void setUpgradePathErroPath(String upgradePathErroPath) {
		this.upgradePathErroPath = upgradePathErroPath;
	}

	public String getStandardErrorPath() {
		return standardErrorPath;
	}

	public void setStandardErrorPath(String standardErrorPath) {
		this.standardErrorPath = standardErrorPath;
	}

	public String getSrc4JsFileListStr() {
		return src4JsFileListStr;
	}

	public void setSrc4JsFileListStr(String src4JsFileListStr) {
		this.src4JsFileListStr = src4JsFileListStr;
	}

	public String getStandardListStr() {
		return standardListStr;
	}

	public void setStandardListStr(String standardListStr) {
		this.standardListStr = standardListStr;
	}

	public String getVersionUpgradeTasks() {
		return versionUpgradeTasks;
	}

	public void setVersionUpgradeTasks(String versionUpgradeTasks) {
		this.versionUpgradeTasks = versionUpgradeTasks;
	}

	public String getVersionUpgradeLockTasks() {
		return versionUpgradeLockTasks;
	}

	public void setVersionUpgradeLockTasks(String versionUpgradeLockTasks) {
		this.versionUpgradeLockTasks = versionUpgradeLockTasks;
	}

	public String getTaskUnLocked() {
		return taskUnLocked;
	}

	public void setTaskUnLocked(String taskUnLocked) {
		this.taskUnLocked = taskUnLocked;
	}

	public String getIsPacking() {
		return isPacking;
	}

	public void setIsPacking(String isPacking) {
		this.isPacking = isPacking;
	}

	public String getPackingMessage() {
		return packingMessage;
	}

	public void setPackingMessage(String packingMessage) {
		this.packingMessage = packingMessage;
	}

	public boolean isCanGeneratorPackage() {
		return canGeneratorPackage;
	}

	public void setCanGeneratorPackage(boolean canGeneratorPackage) {
		this.canGeneratorPackage = canGeneratorPackage;
	}

	public boolean isCanAddCommonProblemFile() {
		return canAddCommonProblemFile;
	}

	public void setCanAddCommonProblemFile(boolean canAddCommonProblemFile) {
		this.canAddCommonProblemFile = canAddCommonProblemFile;
	}

	public boolean isCanPackFileList() {
		return canPackFileList;
	}

	public void setCanPackFileList(boolean canPackFileList) {
		this.canPackFileList = canPackFileList;
	}
	
	
	
}
