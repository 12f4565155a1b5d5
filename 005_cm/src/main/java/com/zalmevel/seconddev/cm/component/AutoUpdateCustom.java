/*
 * Builds one customer upgrade package end to end. execute reads the request fields from a
 * PackParamVO and gathers names, versions, environment and path data into an AutoUpdateVO and a
 * docInfo map. It then asks the packaging service to build the package, and afterwards creates the
 * document, an optional workflow, the update-operation record, and the environment and log
 * updates. Most steps are delegated to the injected AutoUpdate component, and later calls read
 * values that earlier calls stored on the two objects, so the order matters. Any exception writes
 * a result message through writeResult and is rethrown, so "1" comes back only when every step
 * succeeded. getFileExt, toHex and addFbContent are standalone helpers; addFbContent hands its
 * output back through the FBApplyVO it is given.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.seconddev.cm.base.ASVersionCominfo;
import com.zalmevel.seconddev.cm.base.CmBaseCominfo;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.base.JDKVersionCominfo;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.biz.PackageUrlBiz;
import com.zalmevel.seconddev.cm.prop.CEUpdateProp;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.taskpack.AutoUpdate;
import com.zalmevel.seconddev.cm.util.CustomerLogUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.Encrypt;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.UpgradePackageConfigUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.AutoUpdateVO;
import com.zalmevel.seconddev.cm.vo.PackParamVO;
import com.zalmevel.seconddev.cm.vo.pack.EnvironmentVO;
import com.zalmevel.seconddev.cm.vo.pack.FBApplyVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**  
 * Description:自动升级  
 */
@Component
public class AutoUpdateCustom {

	@Autowired
	private CmRemoteSimpleDataService cmRemoteSimpleDataService;

	/**
	 * Receives almost all of the packaging, document, workflow and record work that execute
	 * performs, along with the result writing.
	 */
	@Autowired
	AutoUpdate autoUpdate;

	@Autowired
	HrmCommonRpcUtil hrmCommonRpcUtil;

	@Autowired
	CmDataQueryUtil cmDataQueryUtil;

	@Autowired
	CmBaseCominfo cmBaseCominfo;

	@Autowired
	UpgradePackageConfigUtil upgradePackageConfigUtil;

	@Autowired
	private SysVersionCominfo sysVersionCominfo;

	@Autowired
	private DBVersionCominfo dBVersionCominfo;

	@Autowired
	private PatchVersionCominfo patchVersionCominfo;

	@Autowired
	private JDKVersionCominfo jdkVersionCominfo;

	@Autowired
	private ASVersionCominfo asVersionCominfo;

	@Autowired
	private DuoYinDictionary duoYinDictionary;

	@Autowired
	private CustomerInfoComInfo customerInfoComInfo;

	@Autowired
	private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;

	@Autowired
	private CmDocRpcUtil cmDocRpcUtil;

	@Autowired
	private HisPathUtil hisPathUtil;

	@Autowired
	private CmWorkFlowRpcUtil cmWorkFlowRpcUtil;

	@Autowired
	private TodoTaskProcess todoTaskProcess;

	@Autowired
	private CustomerLogUtil customerLogUtil;

	@Autowired
	Encrypt encrypt;

	private static final Logger log = LoggerFactory.getLogger(AutoUpdateCustom.class);

	/**
	 * Runs one packaging request and returns "1" on success. index is the starting number for the
	 * non-standard function lines added to the update content. When isTest is true, every lookup
	 * and the docInfo build still run, but the method throws just before the package is triggered,
	 * so the test outcome is recorded through the catch block like any other failure. Each
	 * exception, checked or not, is rethrown after its message is written.
	 */
	public String execute(PackParamVO packParamVO, SimpleEmployee user, int index, boolean isTest) throws Exception {
		String requestFrom = Util.null2String(packParamVO.getRequestFrom());
		String guid = Util.null2String(packParamVO.getUuid());
		String customerId = Util.null2String(packParamVO.getCustomerId());
		String customerNumber = Util.null2String(packParamVO.getCustomerNumber());
		String pmId = packParamVO.getPmId();
		String service = Util.null2String(packParamVO.getService()); // 容器
		// Missing or non-numeric ids become "0" through the 0 default plus string concatenation,
		// so later lookups always receive a non-null id string.
		String asVersionId = Util.getLongValue(packParamVO.getAsVersionId(), 0) + ""; // 容器
		String jdkVersionId = Util.getLongValue(packParamVO.getJdkVersionId(), 0) + ""; // 容器
		log.error("customerId:{},asVersionId:{},jdkVersionId:{}", customerId, asVersionId, jdkVersionId);
		String currentSV = Util.getLongValue(packParamVO.getCurrentSV(), 0) + ""; // 当前系统版本
		String currentPV = Util.getLongValue(packParamVO.getCurrentPV(), 0) + ""; // 当前平台版本
		// replace removes every ".zip" occurrence, not only a suffix; "P001.zip" becomes "P001",
		// and that value is used as document subject and record key.
		String packageNumber = Util.null2String(packParamVO.getPackageNumber()).replace(".zip", ""); // 升级包编号
		String recordId = Util.null2String(packParamVO.getRecordId()); // 升级记录ID
		String rownumber1 = Util.null2String(packParamVO.getRownumber1()); // 原程序版本
		String functionIds = Util.null2String(packParamVO.getFunctionIds()); // 非标功能ids
		// Same 0 default as the other version ids, so an absent update system version is the
		// string "0", which the mobile-version check further down tests for.
		String updateSV = Util.null2String(Util.getLongValue(packParamVO.getUpdateSV(), 0)); // 升级版本系统版本
		String updatePV = Util.null2String(Util.getLongValue(packParamVO.getUpdatePV(), 0)); // 升级版本平台版本
		String personId = Util.null2String(packParamVO.getPersonId()); // 实施人员id
		String phone = Util.null2String(packParamVO.getPhone()); // 联系电话
		String productType = Util.null2String(Util.getIntValue(packParamVO.getProductType()));
		String packageType = Util.null2String(packParamVO.getPackageType());
		String isupdatesv = Util.null2String(packParamVO.getIsupdatesv());
		String remark1 = Util.null2String(packParamVO.getRemark()); // 版本特性更新
		String remark2 = Util.null2String(packParamVO.getRemark2()); // 补丁更新内容	
		String configcontent = Util.null2String(packParamVO.getConfigcontent());
		String qc = Util.null2String(packParamVO.getQc()); // 质检信息
		String testerId = Util.null2String(packParamVO.getTesterId()); // 测试人id
		String kfrId = Util.null2String(packParamVO.getKfrId()); //开发人id
		String isStandard = Util.null2String(packParamVO.getIsStandard()); // 是否标配
		String isMobile = Util.null2String(packParamVO.getIsMobile()); // 是否支持移动端
		String osVersionName = Util.null2String(packParamVO.getOsVersionName()); // 操作系统版本
		String dbVersionName = Util.null2String(packParamVO.getDbVersionName()); // 数据库版本

		String upgradePath = Util.null2String(packParamVO.getUpgradePath());
		String createWF = Util.null2String(packParamVO.getCreateWF());
		int ispatch = Util.getIntValue(packParamVO.getIspatch(), 0);
		int isauth = Util.getIntValue(packParamVO.getIsauth(), 0);
		String isCover = Util.null2String(packParamVO.getIsCover());
		String signAdvice = Util.null2String(packParamVO.getSignAdvice()); // 签报建议
		String isAutoUpdate = Util.null2String(packParamVO.getIsAutoUpdate());
		String filenames = Util.null2String(packParamVO.getFilenames()); // 附件名称
		String encryptKeyStr = Util.null2String(packParamVO.getEncryptKey());
		String fileIds = Util.null2String(packParamVO.getRelatedacc()); // 附件id
		String updateContent = Util.null2String(packParamVO.getUpdateContent());
		String ipAddr = Util.null2String(packParamVO.getIpAddr());
		String commonProblemIds = packParamVO.getCommonProblemIds();
		// Tenant key of the passed-in user; it is later used for the document name lookup.
		String tenantKey = user.getTenantKey4Im();
		user.getEmployeeId();
		try {

			Map<String, Object> docInfo = new HashMap<String, Object>();

			String isFromCloudStore = "0";

			// 自动升级-开始的VO配置
			AutoUpdateVO autoUpdateVO = new AutoUpdateVO();

			// 实施人员
			autoUpdateVO.setPersonId(personId);
			SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(personId);
			String personName = simpleEmployee.getName();

			// 设置项目经理
			String pmName = "";
			// With a blank pmId the lookup is skipped and the project manager name stays empty in
			// both the VO and docInfo.
			if (StringUtils.isNotBlank(pmId)) {
				SimpleEmployee pmSimpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(pmId);
				pmName = pmSimpleEmployee.getName();
			}
			autoUpdateVO.setPmId(pmId);
			autoUpdateVO.setPmName(pmName);
			autoUpdateVO.setTenantKey(tenantKey);

			autoUpdateVO.setFromRequestId("0");
			autoUpdateVO.setUuid(guid);

			autoUpdateVO.setUpgradePath(upgradePath);

			// 存放提示消息
			List<String> msgList = new ArrayList<>();

			// 存放成功消息
			List<String> sucList = new ArrayList<>();

			List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

			// The key comes from the user in the current security context, not from the user
			// parameter.
			String token = String.valueOf(encrypt.getUniqueKey((SimpleEmployee) UserContext.getCurrentUser()));

			String localpublicurl = PackageUrlBiz.getLocalDomain(requestFrom);
			log.info("localpublicurl:{}", localpublicurl);
			int fileListPackageId = 0;

			// 设置容器
			autoUpdateVO.setAsVersionId(asVersionId);
			autoUpdateVO.setIspPatch(ispatch);
			autoUpdateVO.setIsAuth(isauth);
			autoUpdateVO.setJdkVersionId(jdkVersionId);
			autoUpdateVO.setRecordId(recordId);
			autoUpdateVO.setOthererror(""); // 其他错误

			// An empty container name falls back to "resin", and an empty JDK name below falls
			// back to "jdk".
			String asVersionName = asVersionCominfo.getName(asVersionId);
			if (asVersionName.equals("")) {
				asVersionName = "resin";
			}

			String jdkVersionName = jdkVersionCominfo.getName(jdkVersionId);
			if (jdkVersionName.equals("")) {
				jdkVersionName = "jdk";
			}
			// The service value read from the request is replaced here, so the combined form such
			// as "resin+jdk" is the only one stored on the VO and in docInfo.
			service = asVersionName + "+" + jdkVersionName;
			autoUpdateVO.setService(service);

			// 设置当前系统版本和平台版本
			autoUpdateVO.setCurrentSV(currentSV);
			autoUpdateVO.setUpdatePV(updatePV);
			autoUpdateVO.setUpdateSV(updateSV);
			autoUpdateVO.setCurrentPV(currentPV);
			autoUpdateVO.setCustomerId(customerId);

			// 设置升级名字
			autoUpdate.setBaseInfoName(autoUpdateVO);

			String currentPVName = autoUpdateVO.getCurrentPVName();
			String currentSVName = autoUpdateVO.getCurrentSVName();

			autoUpdateVO.setCurrentSVName(currentSVName);
			autoUpdateVO.setCurrentPVName(currentPVName);

			String feibiaoContent = ""; // 非标接口版本内容

			String functionnumbers = ""; // 功能编号拼成字符串

			String nonstandardMultiLang = "";// 功能名称
			// Only one leading and one trailing comma are stripped; ",12,34," becomes "12,34",
			// which is the form passed to buildFbApplyVO and saved as fbids.
			if (!functionIds.equals("")) {
				if (functionIds.startsWith(",")) {
					functionIds = functionIds.substring(1);
				}

				if (functionIds.endsWith(",")) {
					functionIds = functionIds.substring(0, functionIds.length() - 1);
				}
			}

			String nonstandard = ""; // 非标功能名称

			String fbids = functionIds;
			FBApplyVO fbApplyVO = new FBApplyVO();
			if (StringUtils.isNotBlank(fbids)) {
				// The non-standard names and their multi-language form are read back from
				// fbApplyVO afterwards, so the local nonstandard passed in here is not where the
				// result comes from.
				autoUpdate.buildFbApplyVO(fbids, nonstandard, fbApplyVO);
			}
			nonstandard = fbApplyVO.getNonstandard();
			nonstandardMultiLang = fbApplyVO.getNonstandardMultiLang();

			// The strings are passed by value, so the appended content is read back from fbApplyVO
			// on the next lines and the caller's index is left unchanged.
			addFbContent(index, updateContent, feibiaoContent, nonstandard, fbApplyVO);
			updateContent = fbApplyVO.getUpdateContent();
			feibiaoContent = fbApplyVO.getFeibiaoContent();
			List<String> numberList = fbApplyVO.getNumberList();

			String updateSVName = cmBaseCominfo.getSVName(updateSV);
			autoUpdateVO.setUpdateSVName(updateSVName);

			String updatePVName = cmBaseCominfo.getPVName(updatePV);
			autoUpdateVO.setUpdatePVName(updatePVName);

			String remarkstr = ""; // 版本特性或更新内容
			String checkdemoupgrade = "";
			String querySQL = "SELECT checkdemoupgrade FROM uf_ce_basesetting";
			// Reads the first row of the base settings; without a row checkdemoupgrade stays
			// empty, and the customer environment update loop near the end is then skipped.
			Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySQL);
			if (MapUtils.isNotEmpty(dataMap)) {
				checkdemoupgrade = Util.getIntegerPart(Util.null2String(dataMap.get("checkdemoupgrade"))) + "";
			}
			// "1" means the system version is being upgraded, so the version-feature text remark1
			// is used; any other value uses the patch text remark2.
			if (isupdatesv.equals("1")) {
				remarkstr = autoUpdate.replaceColor(remark1);

			} else {
				remarkstr = autoUpdate.replaceColor(remark2);
			}
			// Two forms of the same text are kept: remark, the database form, goes onto the VO,
			// and remark_, the HTML wrapped in a styled div, goes into docInfo.
			String remark = Util.convertInput2DB(remarkstr);
			// The regex brackets match the literal "()" and ";", so every "initFlashVideo();" call
			// text is removed from the rendered HTML.
			String remark_ = "<div style='font-size:9pt;font-color:#000000;color:#000000'>"
					+ Util.toHtmlMode(remarkstr).replaceAll("initFlashVideo[(][)][;]", "") + "</div>";
			// Single quotes are turned into the &apos; entity and line breaks are removed, so the
			// config text stays on one line inside docInfo.
			configcontent = configcontent.replaceAll("'", "&apos;");
			configcontent = configcontent.replaceAll("\n", ""); // 去除换行符
			configcontent = configcontent.replaceAll("\r", ""); // 去除回车
			// 处理签报建议
			if (!signAdvice.equals("")) {
				// An empty sign advice is left empty instead of being wrapped in an empty styled
				// div.
				signAdvice = "<div style='font-size:9pt;font-color:#000000;color:#000000;line-height: 18px;'>"
						+ Util.toHtmlMode(signAdvice).replaceAll("initFlashVideo[(][)][;]", "") + "</div>";
			}
			autoUpdateVO.setSignAdvice(signAdvice);
			String date = TimeUtil.getCurrentDateString();
			;
			String time = TimeUtil.getOnlyCurrentTimeString();
			;

			log.info("校验是否可打包,customerId:{}", customerId);
			// Runs before any package, document or record work, so everything after it depends on
			// it returning normally.
			autoUpdate.waitToStart(guid, customerId, recordId);
			log.info("加入紧急包");
			String emergencyPackageJarr = autoUpdate.getEmergencyPackage(user.getTenantKey4Im(),
					user.getEmployeeId() + "", customerId, currentSV, updateSV, currentPV, updatePV);
			docInfo.put("emergencyPackageJarr", emergencyPackageJarr);

			// 非标手机版本（非标功能编号：100512930000000025）申请之后，对应的客户编号
			if (!updateSV.equals("0")) {
				log.info("查询是否升级过手机版");
				querySQL = "select id from uf_ce_nonstandardcustomer where functionId= 100512930000000025 and customerId = ?";
				dataMap = cmDataQueryUtil.ebQueryOne(querySQL, new Object[] { customerId });
				if (MapUtils.isNotEmpty(dataMap)) {
					msgList.add("提示：该客户在" + currentSVName + "版本时申请过手机版本，请确认版本升级后是否要重新制作手机升级包！");
				}
			}

			// setDocDirInfo writes into docInfo before the puts below, so any key it shares with
			// them ends up with the value set later in this method.
			autoUpdate.setDocDirInfo(docInfo);

			docInfo.put("fileListPackageId", fileListPackageId);
			docInfo.put("docsubject", packageNumber);
			// doccontent
			docInfo.put("doccontent", "");

			docInfo.put("addr", ipAddr);
			String environmentNumber = autoUpdate.getEnvironmentNumber(customerId, upgradePath);
			EnvironmentVO environmentVO = autoUpdate.getEnvironmentVO(recordId);
			String environments = environmentVO.getEnvironments();
			String installUpgrades = environmentVO.getInstallUpgrades();
			Map<String, String> huanjingMap = environmentVO.getHuanjingMap();

			docInfo.put("environmentNumber", environmentNumber);
			docInfo.put("environments", environments);
			docInfo.put("isCover", isCover);
			docInfo.put("installUpgrades", installUpgrades);
			docInfo.put("customerId", customerId);

			// An unknown customer stops the run before the package is requested; the message is
			// written here and again by the outer catch when the exception reaches it.
			String customerName = customerInfoComInfo.getCustomerInfoname(customerId);
			if ("".equals(customerName)) {
				String result = "客户名称为空,操作停止.";
				writeResult(result, recordId, guid, customerId, user);
				throw new RuntimeException(result);
			}
			docInfo.put("customerName", customerName);
			docInfo.put("customerNumber", customerNumber);
			docInfo.put("upgradePath", upgradePath);
			docInfo.put("pmName", pmName);
			docInfo.put("osVersionName", osVersionName);
			docInfo.put("dbVersionName", dbVersionName);

			docInfo.put("service", service);

			docInfo.put("currentSVName", currentSVName);
			docInfo.put("currentPVName", currentPVName);

			docInfo.put("packageNumber", packageNumber);
			docInfo.put("updateContent", updateContent);
			docInfo.put("feibiaoContent", feibiaoContent);
			docInfo.put("updateSVName", updateSVName);
			docInfo.put("updatePVName", updatePVName);
			docInfo.put("personName", personName);
			docInfo.put("phone", phone);
			docInfo.put("remark", remark_);

			// Fixed HTML instructions for restoring a system after a failed upgrade, passed to the
			// document through docInfo.
			String restored ="<div style='font-size:9pt;font-color:#000000;color:#000000'>"
					+ "<p>若实施人员或客户自行升级，一旦升级过程中出现脚本报错或者在升级完成后出现页面报错等严重影响系统使用的情况，<font color=\"#ff0000\">请立即还原系统（升级后使用过一段时间就不能还原，否则会数据丢失）</font>，并联系总部升级工程师反馈情况，交由总部或在总部的协助下进行重新升级。"
					+ "<br/><font color=\"#ff0000\">还原系统步骤（非常重要）：</font>"
					+ "<br/>（1）停止Resin、Emobile、Emessage、Esearch、微信企业号等相关服务。"
					+ "<br/>（2）更改现有weaver目录（升级出错后）为其他名称，将备份的weaver目录复制过来（<font color=\"#ff0000\">注：一定不能把备份目录拿来直接覆盖，这种还原方式是错误的，必须修改名称把备份的复制过来才行</font>）"
					+ "<br/>（3）如果有运维平台（有MONITOR_CLIENT服务），在备份、升级、还原的时候要把运维平台服务（MONITOR_CLIENT服务）停止，否则可能会无法覆盖或修改文件路径。"
					+ "<br>（4）还原数据库。若需要和原有数据库使用相同名称，请先把原数据库删除后再还原。若可以使用不同名称，则直接还原。使用不同名称时，在还原完成后需修改ecology\\WEB-INF\\prop\\weaver.properties 配置文件中数据库名、用户名、密码。（<font color=\"#ff0000\">一定不能只还原程序不还原数据，必须同步还原</font>）"
					+ "<br/>（5）启动各项服务，登录系统，确保功能和数据没问题后，还原工作即完成。</p></div>";
			docInfo.put("restored", restored);
			docInfo.put("ecologyV", currentSVName);
			docInfo.put("updateecologyV", updateSVName);
			docInfo.put("kbV", currentPVName);
			docInfo.put("updatekbV", updatePVName);
			docInfo.put("currentSV", currentSV);
			docInfo.put("currentPV", currentPV);
			docInfo.put("updateSV", updateSV);
			docInfo.put("updatePV", updatePV);

			docInfo.put("kbVDesc", cmBaseCominfo.getPVDesc(currentPV));
			docInfo.put("updatekbVDesc", cmBaseCominfo.getPVDesc(updatePV));
			docInfo.put("isupdatesv", isupdatesv);
			docInfo.put("userid", user.getEmployeeId() + "");
			docInfo.put("configcontent", configcontent);
			docInfo.put("asVersionId", asVersionId);
			docInfo.put("isAutoUpdate", isAutoUpdate);
			docInfo.put("numberList", numberList);
			docInfo.put("nonstandardMultiLang", nonstandardMultiLang);
			docInfo.put("fbids", fbids);
			docInfo.put("currentSV", currentSV);
			// Only one trailing comma is removed from the attachment id list.
			fileIds = fileIds.endsWith(",") ? fileIds.substring(0, fileIds.length() - 1) : fileIds;
			docInfo.put("fileIds", fileIds);
			docInfo.put("updateFrom", "UpdateOperationJSP");
			docInfo.put("filenames", filenames);
			docInfo.put("guid", guid);

			// A key is required because it is parsed to a long and turned into encryptText for the
			// package; a non-numeric value makes the Long constructor throw NumberFormatException,
			// which the outer catch records.
			if (encryptKeyStr.equals("")) {
				String result = "密钥为空,操作停止.";
				writeResult(result, recordId, guid, customerId, user);
				throw new RuntimeException(result);
			}
			long encryptKey = new Long(encryptKeyStr);
			String encryptText = Encrypt.getEncryptText(encryptKey);
			docInfo.put("encryptKey", encryptKey);
			docInfo.put("encryptText", encryptText);

			// 获取hispath的信息
			int hisPathRuleId = hisPathUtil.getRuleIdByCustomerId(customerId);
			log.info("hisPathRuleId:{},upgradePath:{}", hisPathRuleId, upgradePath);
			Map<String, String> hisPathMap = hisPathUtil.getHisEnvPath(hisPathRuleId, upgradePath);
			// putAll overwrites any docInfo entry whose key also appears in the history path map.
			docInfo.putAll(hisPathMap);

			// 设置工具和源码提供
			autoUpdate.setNeedSrcAndToolProvided(autoUpdateVO, recordId);
			// These values are read after setNeedSrcAndToolProvided has set them on the VO and are
			// sent as strings in docInfo.
			int upgradeToolProvided = autoUpdateVO.getUpgradeToolProvided();
			int needSrc = autoUpdateVO.getNeedSrc();
			docInfo.put("upgradeToolProvided", upgradeToolProvided + "");
			docInfo.put("needSrc", needSrc + "");
			log.info("docInfo:{}", docInfo);

			// 加入人与租户key
			docInfo.put("employId", user.getEmployeeId() + "");
			docInfo.put("tenantKey", user.getTenantKey4Im() + "");
			// The test stop sits after the whole docInfo build and before the only call that
			// requests the package.
			if (isTest){
				throw new RuntimeException("当前为开启测试状态 ！");
			}
			// The reply is expected to be JSON text; anything that cannot be parsed is recorded
			// verbatim behind the "返回结果：" prefix.
			String msg = autoUpdate.triggerPackage(localpublicurl, docInfo, encryptKey, guid);
			log.info("message:{}", msg);
			JSONObject json = null;
			try {
				json = JSONObject.fromObject(msg);
			} catch (Exception e) {
				String result = "返回结果：" + Util.null2String(msg);
				writeResult(result, recordId, guid, customerId, user);
				throw new RuntimeException(result);
			}
			log.info("packResult:{}", json);

			// The tool flag from the packaging reply replaces the one computed earlier, defaulting
			// to 0 when absent; the earlier value only went out in docInfo.
			upgradeToolProvided = Util.getIntValue(Util.null2String(json.get("upgradeToolProvided")), 0);
			autoUpdateVO.setUpgradeToolProvided(upgradeToolProvided);

			String emergencyPackageIds = Util.null2String(json.get("emergencyPackageIds"));

			String statu = Util.null2String(json.get("statu"));
			String fileid = Util.null2String(json.get("fileid"));
			String updatelog = StringEscapeUtils.escapeSql(Util.null2String(json.get("updatelog")));

			// Success needs both statu equal to "0" and a non-empty fileid; otherwise the reply's
			// msg text becomes the recorded failure.
			if (!statu.equals("0") || fileid.length() == 0) {
				String result = Util.null2String(json.get("msg"));
				writeResult(result, recordId, guid, customerId, user);
				log.error("{}", result);
				throw new RuntimeException(result);
			}

			log.info("检查是否已经生成了文档和流程");
			// Any existing operation in status 0 or 1 for this customer and package number stops
			// the run before a second document is created.
			String checksql = "SELECT id FROM uf_CE_CustomerUpdateOperate WHERE (status = 1 or status = 0) AND customerId1 = ? AND packageNumber = ? ";
			dataMap = cmDataQueryUtil.ebQueryOne(checksql, new Object[] { customerId, packageNumber });
			if (MapUtils.isNotEmpty(dataMap)) {
				log.error("文档未生成！" + packageNumber);
				throw new RuntimeException("文档未生成！" + packageNumber);
			}

			// docid and password come from the packaging reply and must be in docInfo before
			// createDoc reads it.
			docInfo.put("docid", json.get("docid"));
			docInfo.put("password", json.get("password"));
			log.info("创建文档,fileid:{}", fileid);
			long docId = autoUpdate.createDoc(user, docInfo, fileid);
			// A document id of zero or less is treated as failure.
			if (docId <= 0) {
				String result = "生成文档失败,操作停止.";
				writeResult(result, recordId, guid, customerId, user);
				throw new RuntimeException(result);
			}
			String docName = cmDocRpcUtil.getDocName(docId, tenantKey);
			log.info("docName:{}", docName);
			msg = "生成文档成功：<a href='/sp/doc/docDetail/" + docId + "' target='_blank'>" + docName + "</a>";
			log.info(msg);
			sucList.add(msg);
			// The VO is completed here because the workflow and the operation record both read it.
			autoUpdateVO.setDocId(Util.null2String(docId));
			autoUpdateVO.setCustomerNumber(customerNumber);
			autoUpdateVO.setCurrentSV(currentSV);
			autoUpdateVO.setCurrentPV(currentPV);
			autoUpdateVO.setPackageNumber(packageNumber);
			autoUpdateVO.setUpdateContent(updateContent);
			autoUpdateVO.setFunctionIds(functionIds);
			autoUpdateVO.setPhone(phone);
			autoUpdateVO.setProductType(productType);
			autoUpdateVO.setPackageType(packageType);
			autoUpdateVO.setQc(qc);
			autoUpdateVO.setDeveloper(Util.null2String(kfrId));
			autoUpdateVO.setTesterId(testerId);
			autoUpdateVO.setRemark(remark);
			autoUpdateVO.setIsStandard(isStandard);
			autoUpdateVO.setIsMobile(isMobile);
			autoUpdateVO.setUpdatelog(updatelog);
			autoUpdateVO.setRequestFrom(requestFrom);
			autoUpdateVO.setIpAddr(ipAddr);

			long upgradeRecordRequestId = 0;
			log.info("createWF:{}", createWF);
			// Only the exact value "1" creates the upgrade record workflow; the request id it sets
			// on the VO is then used for the link.
			if (createWF.equals("1")) {
				log.info("创建升级包记录流程：");
				boolean isCreateWFSuccess = autoUpdate.createUpgradeRecordWF(autoUpdateVO, user, false,
						isFromCloudStore);
				if (!isCreateWFSuccess) {
					String result = "创建流程失败,操作停止.";
					writeResult(result, recordId, guid, customerId, user);
					throw new RuntimeException(result);
				}
				upgradeRecordRequestId = autoUpdateVO.getRequestId();
				log.error("升级记录流程requestId:{}", upgradeRecordRequestId);
				WfcRequestRpcEntity requestEntity = cmWorkFlowRpcUtil.getRequestEntity(upgradeRecordRequestId, user);

				String requestName = requestEntity.getRequestName();
				sucList.add(
						"创建流程成功：<a href=javaScript:openFullWindowHaveBar('/sp/workflow/flowpage/fullView/"
								+ upgradeRecordRequestId
								+ "') >"
								+ requestName
								+ "</a>.");
			}

			log.info("保存升级信息");
			// The save must succeed before updateCustomerUpdateOperate runs, and updateId is read
			// from the VO only after both calls.
			boolean res = autoUpdate.saveCustomerUpdateOperate(autoUpdateVO, user);
			if (!res) {
				String result = "保存生成操作信息失败,操作终止.";
				writeResult(result, recordId, guid, customerId, user);
				throw new RuntimeException(result);
			}
			sucList.add("保存升级操作信息成功.");
			autoUpdate.updateCustomerUpdateOperate(autoUpdateVO, user);
			long updateId = autoUpdateVO.getUpdateId();

			log.info("修改客户基本信息");
			autoUpdate.modifyCusBaseInfo(autoUpdateVO);

			log.info("修改客户基本信息");
			customerLogUtil.writeSystemRecordLog(recordId, ipAddr, user);
			log.error("customerId:{},checkdemoupgrade:{}", customerId, checkdemoupgrade);
			// Runs only when the base setting is "1". Each environment id maps to its IP; with
			// isCover "1", an IP not found by substring search in the reply's okEnvironments is
			// reported as failed, otherwise the record gets the package number, today's date and
			// the current user.
			if (checkdemoupgrade.equals("1")) {
				String okEnvironments = Util.null2String(json.get("okEnvironments"));
				Set<String> huanjingSet = huanjingMap.keySet();
				Iterator<String> huanjings = huanjingSet.iterator();
				while (huanjings.hasNext()) {
					String huanjing = huanjings.next();
					String ip = huanjingMap.get(huanjing);
					if (isCover.equals("1") && okEnvironments.indexOf(ip) == -1) {

						msgList.add(
								"<span style='font-size:16px;'><a href=javaScript:openFullWindowHaveBar('/customersystem/data/CustomerDemoRecordEdit.jsp?id="
										+ huanjing + "&customerId=" + customerId + "') >客户环境" + ip
										+ "更新失败.</a></span>");
					} else {
						String sql = "UPDATE uf_CE_CustomerDemoRecord SET installUpgrade = ?,lastUseDate = ?,lastUsePersonId = ? WHERE id = ? ";
						// lastUsePersonId receives the current user's id.
						Object[] updateParams = { packageNumber, date, user.getEmployeeId(), huanjing };
						cmDataQueryUtil.ebExecute(sql, updateParams);

						sucList.add("客户环境" + ip + "已更新至：" + packageNumber + ".");
						customerLogUtil.writeCustomerDemoRecordLog(huanjing, user, ipAddr);
					}

				}
			}

			// With isftp set to "1", a success link is built by joining serverip, serverpath and
			// upgradePath directly, so any separators must already be in those values.
			String isftp  = CEUpdateProp.get("isftp");
			String serverip = CEUpdateProp.get("serverip");
			String serverpath  = CEUpdateProp.get("serverpath");
			if (isftp.equals("1")){
				sucList.add("通过FTP上传文件成功：<a href='ftp://"+serverip+serverpath+upgradePath+"' target='_blank'>ftp://"+serverip+serverpath+upgradePath +"</a>");
			}

			log.info("添加客户购买非标配功能,customerId:{},fbids:{}", customerId, fbids);
			customerLogUtil.writeFb(customerId, ipAddr, fbids, user);

			// 处理升级包编号占用问题
			log.info("删除升级包编号占用");
			// These follow-up updates run only after every earlier step has succeeded; a failure
			// in any of them still reaches the catch block.
			autoUpdate.deleteCanUpdateRecord(customerId, user);
			log.info("更新融云信息");
			autoUpdate.updateRongyunInfo(customerId, user, json);
			log.info("小E AppId 记录");
			autoUpdate.recordXiaoE(customerId, user, json);

			// Warnings come first, wrapped in red spans, then successes tagged with <myok>; each
			// entry ends with <mybr> and has single quotes doubled by escapeSql.
			StringBuffer result = new StringBuffer();
			for (String str : msgList) {
				result.append(StringEscapeUtils.escapeSql("<span style='color: red;'>" + str + "</span><mybr>"));
			}
			for (String str : sucList) {
				result.append(StringEscapeUtils.escapeSql(str) + "<myok><mybr>");
			}

			saveUpdateResult(result.toString(), recordId, guid, updateId, user);

			autoUpdate.updateHasManager(customerId);

			autoUpdate.insertEmergencyPackageLog(emergencyPackageIds, customerId, packageNumber, user);

			autoUpdate.insertCommonProlemLog(commonProblemIds, customerId, packageNumber, qc, user);

			if (Util.getLongValue(qc) > 0) {
				Map<String, Object> map = new HashMap<>();
				map.put("is_upgrade_standard", "0");
				map.put("taskId", qc);
				todoTaskProcess.updateTask(map, user);
			}
			log.info("finised");
		} catch (Exception e) {
			String result = e.getMessage();
			writeResult(result, recordId, guid, customerId, user);
			throw e;
		}
		return "1";
	}

	/**
	 * Delegates to AutoUpdate so every failure path in execute records its message through one
	 * call.
	 */
	private void writeResult(String result, String recordId, String guid, String customerId, SimpleEmployee user) {
		autoUpdate.writeResult(result, recordId, guid, customerId, user);
	}

	/**
	 * Stores the joined warning and success text together with the update-operation id.
	 */
	private void saveUpdateResult(String result, String recordId, String guid, long updateId, SimpleEmployee user) {
		autoUpdate.saveUpdateResult(result, recordId, guid, updateId, user);
	}

	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz", while null, blank, "name." and
	 * "noext" all give an empty string.
	 */
	public String getFileExt(String file) {
		if (null == file || file.trim().equals(""))
			return "";
		int idx = file.lastIndexOf(".");
		if (idx == -1)
			return "";
		if (idx + 1 >= file.length())
			return "";
		return file.substring(idx + 1);
	}

	/**
	 * Each channel is cut to its low 8 bits and written as uppercase hex; 255, 171, 205 gives
	 * "#FFABCD".
	 */
	public String toHex(int r, int g, int b) {
		return "#" + toBrowserHexValue(r) + toBrowserHexValue(g) + toBrowserHexValue(b);
	}

	private String toBrowserHexValue(int number) {
		// Masking with 0xff maps negative or large inputs into 0–255, so toHexString returns one
		// or two characters.
		StringBuilder builder = new StringBuilder(Integer.toHexString(number & 0xff));
		while (builder.length() < 2) {
			builder.append("0");
		}
		return builder.toString().toUpperCase();
	}

	/**
	 * Splits nonstandard on commas and appends one numbered line per non-empty name to both
	 * content strings, starting at index. With index 3 and "ABC123,XY", both get
	 * "3、ABC123\n4、XY\n", and numberList gets only "ABC" because "XY" is shorter than three
	 * characters. Results are written to fbApplyVO, since the String parameters and index are
	 * local copies.
	 */
	public void addFbContent(int index, String updateContent, String feibiaoContent, String nonstandard,
			FBApplyVO fbApplyVO) {
		List<String> numberList = new ArrayList<>();

		List nsList = Util.TokenizerString(nonstandard, ",");
		for (int i = 0; i < nsList.size(); i++) {
			if (!"".equals(nsList.get(i))) {
				updateContent += index + "、" + nsList.get(i) + "\n";
				feibiaoContent += index + "、" + nsList.get(i) + "\n";

				// 用于保存记录
				String number = (String) nsList.get(i);
				// Names shorter than three characters still get a numbered line but add nothing to
				// numberList.
				if (number.length() >= 3) {
					String numberVal = number.substring(0, 3);
					numberList.add(numberVal);
				}

				index++;
			}
		}
		fbApplyVO.setUpdateContent(updateContent);
		fbApplyVO.setFeibiaoContent(feibiaoContent);
		fbApplyVO.setNumberList(numberList);

	}
}
