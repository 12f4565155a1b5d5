/*
 * Builds a customer's upgrade package automatically and records the outcome. doUpdate reads the
 * triggering workflow form or cloud-store application and takes a per-customer lock row. It then
 * checks the customer's filed system record against the requested versions and posts a parameter
 * map to a packaging server, which triggerPackage polls until it answers. On success it creates a
 * password-protected document for the returned file, opens an upgrade-record workflow, writes
 * operation, environment, task and log records, releases the lock and submits the source workflow.
 * The AutoUpdateVO and the docInfo map built up in doUpdate carry the shared state into the helper
 * methods, and many failure paths end in writeError.
 */
package com.zalmevel.seconddev.cm.taskpack;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.seconddev.cm.base.ASVersionCominfo;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.base.JDKVersionCominfo;
import com.zalmevel.seconddev.cm.base.OSVersionCominfo;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.biz.PackageNumBiz;
import com.zalmevel.seconddev.cm.biz.uppackage.PackParamInfoBiz;
import com.zalmevel.seconddev.cm.component.E10ValTransBiz;
import com.zalmevel.seconddev.cm.component.E9PackageNumberComponent;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.constants.PackStatusEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.prop.CEUpdateProp;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmFileRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmUserRightUtil;
import com.zalmevel.seconddev.cm.rpcutil.SmsSaveAndSendUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.CMUtil;
import com.zalmevel.seconddev.cm.util.CustomerLogUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.Encrypt;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.UpgradePackageConfigUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.AutoUpdateVO;
import com.zalmevel.seconddev.cm.vo.pack.EnvironmentVO;
import com.zalmevel.seconddev.cm.vo.pack.FBApplyVO;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.client.doc.domain.Document;
import com.zalmevel.teams.domain.crm.SimpleCustomer;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 自动打包
 */
@Component
public class AutoUpdate{
	
	/**
	 * Supplies the per-user key and its encrypted text. doUpdate sends both in the packaging
	 * request, and triggerPackage sends the key again with each status request.
	 */
	@Autowired
	Encrypt encrypt;
	@Autowired
	private OSVersionCominfo oSVersionCominfo;
	/**
	 * setBaseInfoName uses this field to name the database version; getDbVersionName reads names
	 * through the dbVersionCominfo field instead.
	 */
	@Autowired
	private DBVersionCominfo dBVersionCominfo;
	@Autowired
	private PatchVersionCominfo patchVersionCominfo;
	
	@Autowired
	private ASVersionCominfo asVersionCominfo;
	@Autowired
	private JDKVersionCominfo jdkVersionCominfo;
	@Autowired
	private DBVersionCominfo dbVersionCominfo;
	/**
	 * Runs every SQL statement in this class. workflowQueryOne and workflowExecute go to workflow
	 * form tables such as fto_94 and formtable_main_942, and the eb* calls go to the uf_ tables.
	 */
	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	/**
	 * Maps a customer to a rule id, then maps that rule and an upgrade path to history-environment
	 * entries, which doUpdate merges into docInfo.
	 */
	@Autowired
	private HisPathUtil hisPathUtil;
	@Autowired
	private HrmCommonRpcUtil hrmCommonRpcUtil;
	@Autowired
	private CmWorkFlowRpcUtil cmWorkFlowRpcUtil;
	/**
	 * Supplies getFirstLetter, used only to derive the environment number from the upgrade path.
	 */
	@Autowired
	private DuoYinDictionary duoYinDictionary;
	/**
	 * Adds the package number as a comment on the linked task, and updates the task status in
	 * closeTask.
	 */
	@Autowired
	private TodoTaskProcess todoTaskProcess;
	@Autowired
	private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;
	/**
	 * Checks whether the triggering user holds the right attached to each emergency package before
	 * getEmergencyPackage offers it.
	 */
	@Autowired
	private HrmUserRightUtil hrmUserRightUtil;
	/**
	 * Derives the next package sequence, and from it the full package number, from the customer's
	 * previous package number.
	 */
	@Autowired
	PackageNumBiz packageNumBiz;

	@Autowired
	private CustomerLogUtil customerLogUtil;
	@Autowired
	private CmDocRpcUtil cmDocRpcUtil;
	@Autowired
	private CmFileRpcUtil cmFileRpcUtil;
	@Autowired
	private SysVersionCominfo sysVersionCominfo;
	@Autowired
	private SmsSaveAndSendUtil smsSaveAndSendUtil;
	/**
	 * Every new row in this class is inserted through insertRecord, which takes the acting
	 * employee id, the tenant key, a column-to-value map and the table name; deleteRecord removes
	 * the customer lock rows.
	 */
	@Autowired
	private CmRemoteSimpleDataService cmRemoteSimpleDataService;
	/**
	 * Turns the workflow request id into the form data id that keys the fto_94 row updated later.
	 */
	@Autowired
	private RequestIdUtil requestIdUtil;
	@Autowired
	UpgradePackageConfigUtil upgradePackageConfigUtil;
	/**
	 * Filters docInfo down to the parameters that triggerPackage posts to the packaging server.
	 */
	@Autowired
	PackParamInfoBiz packParamInfoBiz;
	/**
	 * Maps the value 60 to a system version id; a version upgrade to that id gets a fixed JDK id
	 * in doUpdate.
	 */
	@Autowired
	E10ValTransBiz e10ValTransBiz;
	/**
	 * Supplies the SQL that finds the customer's most recent package.
	 */
	@Autowired 
	E9PackageNumberComponent e9PackageNumberComponent;
	
	private static final Logger log = LoggerFactory.getLogger(AutoUpdate.class);

	/**
	 * Runs one packaging job for the requestid and userid in basedata. updateType "1" marks a
	 * cloud-store non-standard application, and any other value the upgrade workflow; createWF
	 * controls the upgrade-record workflow. Returns success("0") when every step finished, or
	 * fail(message) for stops found along the way. Thrown exceptions are recorded through
	 * writeError and then rethrown. Order matters: the status row and the lock are taken before
	 * packing, and the lock is released only after the records are written.
	 */
	public WeaResult doUpdate(Map<String, String> basedata) throws Exception{
		// Fixed to false here. When true, a non-zero status row would not block a rerun and the
		// customer lock wait would be skipped.
		boolean isTest = false;
		// isFromCloudStore, customerId and user are declared outside the try block so the catch
		// block can pass them to writeError. customerId stays empty if the failure comes before
		// the form is read.
		String isFromCloudStore = "";
		String customerId = "";
		String fromrequestid = basedata.get("requestid");
		SimpleEmployee user = null;
		try {
			String userid = basedata.get("userid");
			log.info("userid:{},requestid:{}", userid, fromrequestid);
			isFromCloudStore = Util.null2String(basedata.get("updateType"));//1 从云商店申请非标
			user = hrmCommonRpcUtil.getSimpleEmployee(userid);
			// The user's tenant key. It goes into the VO and is used for the emergency-package
			// right checks, manager lookups and the document name lookup.
			String tenantKey = user.getTenantKey4Im(); //租户id

			String currentDate=TimeUtil.getCurrentDateString();
			// Form data id of the request. The later fto_94 updates (the cllx status and the
			// linked document) are keyed by it.
			String dataId = requestIdUtil.getDataId(fromrequestid);//当前流程dataid
			// 获取服务器ip
			String ipAddr = InetAddress.getLocalHost().getHostAddress();

			String signAdvice = "";
			AutoUpdateVO autoUpdateVO = new AutoUpdateVO();
			autoUpdateVO.setTenantKey(tenantKey);
			autoUpdateVO.setUserid(userid);
			autoUpdateVO.setFromRequestId(fromrequestid);

			Map<String, Object> docInfo = new HashMap<>();
			// The key is kept as a long because triggerPackage sends it again with every status
			// request for this guid.
			long encryptKey = encrypt.getUniqueKey(user);// 传递参数加密key值
			String encryptText = encrypt.getEncryptText(encryptKey);
			docInfo.put("encryptKey", encryptKey);
			docInfo.put("encryptText", encryptText);
			log.info("encryptKey and encryptText generated");

			String packageNumber = "";
			String packageNum = "";
			String oldpackageNumber = "";
			String oldpackageNum = "";
			String qc = "";//客户QC
			String currentSV = "";//当前版本
			String currentPV = "";//当前补丁版本
			String updateSV = "";//升级成
			String updatePV = "";//升级补丁
			String _updatetype = "";//升级类型 0：版本升级 1：非标配功能申请 2：补丁升级
			String pmId = "";
			String person = userid;
			// Placeholder only. It is replaced below by the user's office phone, or by the mobile
			// number when the office phone is blank.
			String phone = "000-00000000-0000";
			String remark = "";
			String productType = "0";
			String packageType = "0";
			String tester = "";
			String kfrId = "";

			String osVersionId = "";
			String dbVersionId = "";
			String upgradePath = "";
			String isStandard = "";
			String isMobile = "";
			int ispatch = 0;
			int isauth = 0;
			String asVersionId = "";
			String asVersionName = "";
			String jdkVersionId = "";
			String jdkVersionName = "";
			String recordId = "";
			String principalId = "";
			String fbids = "";//申请的非标ids
			String nonstandard = "";//申请的非标名称
			String nonstandardMultiLang = "";//申请的非标多语言	
			String xmsx = "";//项目属性
			String sqr = "";//申请人
			String requestname = "";//标题
			String facenum = "";//人力资源管理人员规模人数
			String isinstallupgrade = "0";//是否提供升级安装服务

			String sql = "";
			String zjjlxInWorkflow = "";//服务产品

			//查询表单相关信息
			long fromRequestIdL = Util.getLongValue(fromrequestid);
			// Workflow path: reads the request title and form fields, with the request id embedded
			// as its parsed long value.
			sql = "SELECT t2.requestname,t.Customer, t.qcnum, t.sysversion, t.patchversion, t.sysversion2, t.patchversion2,t.updatetype,t.textvalue1, t.textvalue3,t.shouqianhou,t.resource_n,t.fwcp,t.rlshbsqyhs,t.check8 FROM fto_94 t JOIN wfc_form_data t1 on t.id = t1.dataid JOIN wfc_requestbase t2 ON t1.requestid = t2.requestid WHERE t1.requestid = '" + fromRequestIdL + "'";
			if(isFromCloudStore.equals("1")){//从云商店申请过来
				// Cloud-store path: reads the application row and aliases its columns to the
				// workflow column names, so one mapping below serves both paths. Columns this
				// query does not select, such as qcnum or sysversion2, come back empty. As a
				// result the target versions become "0" and the type is "1".
				sql = "SELECT '云商店非标申请' requestname,customerid Customer,fbids textvalue3,xmsx shouqianhou,sysversion,patchversion,'1' updatetype FROM uf_FeiBiaoApply WHERE id = " + fromRequestIdL;
			}
			log.info("根据流程id查询表单相关信息：{}", fromrequestid);
			Map<String, Object> dataMap = cmDataQueryUtil.workflowQueryOne(sql);
			// With no row, every value keeps its empty default, and later checks such as the blank
			// application-server test stop the run.
			if (dataMap == null || dataMap.isEmpty()) {
			}else{
				customerId = Util.null2String((String) dataMap.get("Customer"));
				qc = Util.null2String(Util.null2String(dataMap.get("qcnum")));
				currentSV = Util.null2String(dataMap.get("sysversion"));
				currentPV = Util.null2String(dataMap.get("patchversion"));
				updateSV  = Util.null2String(dataMap.get("sysversion2"));
				updatePV = Util.null2String(dataMap.get("patchversion2"));
				// An empty target version becomes "0", the value the later checks treat as "no
				// change requested".
				updateSV = updateSV.equals("") ? "0" : updateSV;
				updatePV = updatePV.equals("") ? "0" : updatePV;
				_updatetype = Util.null2String((String) dataMap.get("updatetype"));
				// Leading and trailing commas are removed, e.g. ",12,15," becomes "12,15".
				fbids     = trimComma(Util.null2String(dataMap.get("textvalue3")));
				nonstandard = Util.null2String((String) dataMap.get("textvalue1"));
				xmsx       = Util.null2String(dataMap.get("shouqianhou"));
				sqr       = Util.null2String(dataMap.get("resource_n"));
				requestname = Util.null2String((String) dataMap.get("requestname"));
				facenum       = Util.null2String(dataMap.get("rlshbsqyhs"));
				zjjlxInWorkflow = Util.null2String(dataMap.get("fwcp"));
				// check8 is read only for workflow requests; cloud-store runs keep
				// isinstallupgrade at "0".
				if(!isFromCloudStore.equals("1"))
					isinstallupgrade = Util.null2String((String) dataMap.get("check8"));
				
			}

			log.info("zjjlxInWorkflow:{}", zjjlxInWorkflow);
			FBApplyVO fbApplyVO = new FBApplyVO();
			fbApplyVO.setNonstandard(nonstandard);
			fbApplyVO.setNonstandardMultiLang(nonstandardMultiLang);
			// Only cloud-store runs rebuild the function names from the function table. Workflow
			// runs keep the textvalue1 text and leave the multi-language text empty.
			if(isFromCloudStore.equals("1")){
				log.info("buildFbApplyVO");
				//非标申请
				buildFbApplyVO(fbids, nonstandard, fbApplyVO);
			}
			nonstandard = fbApplyVO.getNonstandard();
			nonstandardMultiLang = fbApplyVO.getNonstandardMultiLang();
			
			autoUpdateVO.setXmsx(xmsx);
			docInfo.put("xmsx", xmsx);

			// Workflow runs keep one status row per request in uf_CE_AutoUpdateList. No row: one
			// is inserted as started. Status 0: the row is reset to started. Any other status
			// stops the run with that status's description, so a request already packed or in
			// progress is not packed again.
			if(!isFromCloudStore.equals("1")) {
				// 判断升级申请流程是否已开始
				log.info("检查流程打包状态");
				sql = "SELECT status FROM uf_CE_AutoUpdateList WHERE requestid = ?";
				Map<String, Object> dataMap3 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{fromrequestid});
				if (dataMap3 != null) {
					String status = Util.getIntegerPart(Util.null2String(dataMap3.get("status"))) + "";
					log.info("status：{}", status);
					if (status.equals("0")) {
						sql = "UPDATE uf_CE_AutoUpdateList SET status =?,createdate = ?,createtime = ?,finishdate = ?,finishtime = ? ,errors = ? WHERE requestid = ?";
						// Finish date, finish time and errors are cleared, so the row reflects
						// only this rerun.
						Object[] updateParams = {PackStatusEnum.started.getCode(),currentDate,TimeUtil.getOnlyCurrentTimeString(),"","","",fromrequestid};
						cmDataQueryUtil.ebExecute(sql,updateParams);
					} else {
						if(!isTest){
							PackStatusEnum byCode = PackStatusEnum.getByCode(Util.getIntValue(status));
							return WeaResult.fail("该流程升级包状态为:[" + byCode.getDescription()  + "]不能自动打包");
						}

					}
				} else {
					log.info("首次打包，直接插入相关信息");
					Map<String,String> fieldNameValueMap =new HashMap<>();//传参：为数据库的具体字段名->值的map映射
					String tableName="uf_ce_autoupdatelist";//传参：为自建应用下对应model的英文表名标识
					String tenantKey4Im=user.getTenantKey4Im();
					fieldNameValueMap.put("requestid",fromrequestid);
					fieldNameValueMap.put("status", PackStatusEnum.started.getCode() + "");
					fieldNameValueMap.put("createdate",currentDate);
					fieldNameValueMap.put("createtime", TimeUtil.getOnlyCurrentTimeString());
					// The row is inserted as the triggering user, in that user's tenant.
					cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), tenantKey4Im,fieldNameValueMap,tableName);
				}
			}

			autoUpdateVO.setCustomerId(customerId);
			autoUpdateVO.setCustomerNumber(customerId);

			// 同一客户只能有一个流程在打包
			log.info("检查是否可打包,fromrequestid:{},customerId:{}", fromrequestid, customerId);
			// waitToStart takes the per-customer lock row and polls while another run holds it.
			// false means it gave up after about an hour and has already recorded the error.
			boolean isCanStart = isTest || waitToStart(fromrequestid, customerId, userid, user, isFromCloudStore);
			if (!isCanStart) {
				return WeaResult.fail("客户【customerId = " + customerId + "】正在制作升级包，请勿重复触发！");
			}

			log.info("读取上次升级信息");
			// 上次升级包信息
			sql = e9PackageNumberComponent.getLastPackageQuerySQL(customerId);
			// The most recent package for the customer supplies the project manager, the old
			// package number that seeds the next number, the sales branch and the package type.
			dataMap = cmDataQueryUtil.ebQueryOne(sql);//根据客户id查询最近相关升级包制作信息
			if(dataMap==null||dataMap.isEmpty()){

			}else{
				pmId = Util.null2String(dataMap.get("pmId"));
				oldpackageNumber = Util.null2String((String) dataMap.get("packageNumber"));
				// An empty value defaults to "0"; packageType follows the same rule two lines
				// below.
				productType = Util.getIntegerPart(dataMap.get("productType")) + ""; // 销售分支
				if (productType.equals(""))
					productType = "0";
				packageType = Util.getIntegerPart(dataMap.get("packageType")) + ""; // 升级类别
				if (packageType.equals(""))
					packageType = "0";
			}


			if(pmId.equals("")){
				pmId=principalId;
			}

			// The sequence is derived from the old package number and then combined with the
			// customer id into the new package number.
			packageNum = packageNumBiz.packageNum(oldpackageNumber);//获取最新打包编号
			packageNumber = packageNumBiz.packageNumber(packageNum,customerId);//获取最新包编号

		    String telephone = user.getTelephone();	// 办公电话
		    String mobile = user.getMobile(); //手机
		    phone=StringUtils.isBlank(telephone) ? mobile : telephone;

		  //校验备案信息
			log.info("校验备案信息");
			// Loads the customer's live system record, meaning a row not soft-deleted in either
			// flag: its id, versions, environment settings and flags.
			sql = "SELECT id,principalId1,osVersionId1,dbVersionId1,upgradePath1,isStandard1,sysVersionId1,patchVersionI1,isMobile1,asVersionId1,jdkVersionId1,ispatch1,isauth1  FROM uf_ce_customersystemrecord t where (t.deleted1=0 or t.deleted1 is null) and t.is_delete= 0 and t.customerid1= ?";
			dataMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
			log.info("dataMap:{}", JSON.toJSONString(dataMap));
			if(dataMap==null||dataMap.isEmpty()){

			}else{
				recordId = Util.null2String(dataMap.get("id"));
				osVersionId = Util.null2String(dataMap.get("osVersionId1"));
				principalId = Util.null2String(dataMap.get("principalId1"));
				dbVersionId = Util.null2String(dataMap.get("dbVersionId1"));
				upgradePath = Util.null2String(dataMap.get("upgradePath1"));
				isStandard  = Util.null2String(dataMap.get("isStandard1")); // 是否标准包
				// For project attribute 3 the version consistency check is skipped; for every
				// other attribute the requested versions must match the filed record.
				if(!xmsx.equals("3")) { //不是公有云
					String sys_currentSV  = Util.null2String(dataMap.get("sysVersionId1"));
					String sys_currentPV  = Util.null2String(dataMap.get("patchVersionI1"));
					String wfRemark = "";
					String feibiaoMsg = "";
					log.info("currentSV:{},sys_currentSV:{},currentPV:{},sys_currentPV:{}",currentSV,sys_currentSV,currentPV,sys_currentPV);
					// System versions are compared by id and patch versions by name, so two patch
					// ids with the same name pass. An empty value on either side counts as a
					// mismatch: currentSV "" against a filed "" still stops the run. The patch is
					// checked only once the system versions agree.
					if(currentSV.equals("") || sys_currentSV.equals("") || !currentSV.equals(sys_currentSV)){
						wfRemark += "流程里当前客户所选版本:"+getSVName(currentSV)+",与客户备案登记:"+getSVName(sys_currentSV)+"不一致，请提交“Ecology客户备案信息变更申请”流程，等流程到达你确认时，再重新提交当前流程（不需新建流程）。";
						feibiaoMsg +="流程里当前客户所选ecology版本："+getSVName(currentSV)+",与客户备案登记:"+getSVName(sys_currentSV)+"不一致，请提交“Ecology客户备案信息变更申请”流程，等流程到达你确认时，再重新提交当前流程（不需新建流程）。";
					} else{
						if(currentPV.equals("") || sys_currentPV.equals("") || !getPVName(currentPV).equals(getPVName(sys_currentPV))){
							wfRemark += "流程里当前客户所选补丁版本:"+getPVName(currentPV)+",与客户备案登记:"+getPVName(sys_currentPV)+"不一致，请提交“Ecology客户备案信息变更申请”流程，等流程到达你确认时，再重新提交当前流程（不需新建流程）。";
							feibiaoMsg +="流程里当前客户所选补丁版本:"+getPVName(currentPV)+",与客户备案登记:"+getPVName(sys_currentPV)+"不一致，请提交“Ecology客户备案信息变更申请”流程，等流程到达你确认时，再重新提交当前流程（不需新建流程）。";
						}
					}
					log.info("feibiaoMsg:{},xmsx:{},updateType:{}",feibiaoMsg,xmsx,isFromCloudStore);
					// feibiaoMsg is filled in the same branches as wfRemark, so a mismatch takes
					// exactly one of these branches. Cloud-store runs record the error and fail.
					// Workflow runs also set cllx to 4 on the form and submit the request with the
					// message as its remark, then fail.
					if(isFromCloudStore.equals("1") && !feibiaoMsg.equals("")){
						writeError(fromrequestid, feibiaoMsg, customerId, user, isFromCloudStore);
						return WeaResult.fail(feibiaoMsg);
					}else if(!wfRemark.equals("")){
						writeError(fromrequestid, wfRemark, customerId, user, isFromCloudStore);
						// 修改流程打包状态
						cmDataQueryUtil.workflowExecute("update fto_94 set cllx= ? where id = ?", new Object[] { 4, dataId });
						cmWorkFlowRpcUtil.submitRequest(fromrequestid, wfRemark, user);
						return WeaResult.fail(wfRemark);
					}
				}
				 isMobile    = Util.null2String(dataMap.get("isMobile1")); // 是否移动端包
				 asVersionId = Util.null2String(dataMap.get("asVersionId1")); // 应用服务器版本
				 jdkVersionId = Util.null2String(dataMap.get("jdkVersionId1"));//jdk版本
				 // The flags are turned into text before parsing, with 0 as the fallback for
				 // missing or non-numeric values.
				 ispatch      = Util.getIntValue(dataMap.get("ispatch1")+"",0);
				 isauth       = Util.getIntValue(dataMap.get("isauth1")+"",0);//是否支持个性化授权

			}
			// 版本升级到指定版本时使用固定的jdk版本
			if(_updatetype.equals("0") && updateSV.equals(e10ValTransBiz.getE10SysverionId(60))){
				// Applies to a version upgrade (type 0) to the version id that e10ValTransBiz
				// returns for 60: the JDK id is replaced by a fixed id, whatever the filed record
				// says.
				jdkVersionId = "100513600000000004";
			}
			
			// A blank application-server id throws, and this includes the case with no system
			// record at all. The catch block records the error and releases the lock.
			if (org.apache.commons.lang.StringUtils.isBlank(asVersionId)) {
				throw new RuntimeException("应用服务器版本为空！(uf_ce_customersystemrecord表customerId="+customerId+")");
			}

			autoUpdateVO.setUpgradePath(upgradePath);
			autoUpdateVO.setOsVersionId(osVersionId);
			autoUpdateVO.setDbVersionId(dbVersionId);
			autoUpdateVO.setCurrentSV(currentSV);
			autoUpdateVO.setCurrentPV(currentPV);
			autoUpdateVO.setUpdatePV(updatePV);
			autoUpdateVO.setUpdateSV(updateSV);
			autoUpdateVO.setAsVersionId(asVersionId);
			autoUpdateVO.setJdkVersionId(jdkVersionId);


			//根据id获取各版本名称
			setBaseInfoName(autoUpdateVO);

			// The names come from setBaseInfoName, and empty names fall back to fixed defaults.
			// service joins the two names with "+", e.g. "X4" and "jdk8" give "X4+jdk8".
			asVersionName = autoUpdateVO.getAsVersionName();
			if (asVersionName.equals(""))
				asVersionName = "resin";

			jdkVersionName = autoUpdateVO.getJdkVersionName();
			if (jdkVersionName.equals("")) jdkVersionName = "jdk";
			String service = asVersionName + "+" + jdkVersionName;
			// When the e9test customer chooses service product 3, service is replaced by a fixed
			// label.
			if(customerId.equals(CmConstants.e9test_customerId+"") && zjjlxInWorkflow.equals("3")){
				//E9测试客户选择了非Resin服务产品
				service = "非Resin";
			}
			autoUpdateVO.setService(service);

			String osVersionName = autoUpdateVO.getOsVersionName();
			String dbVersionName = autoUpdateVO.getDbVersionName();
			String currentSVName = autoUpdateVO.getCurrentSVName();
			String currentPVName = autoUpdateVO.getCurrentPVName();
			String updateSVName  = autoUpdateVO.getUpdateSVName();
			String updatePVName  = autoUpdateVO.getUpdatePVName();


			// An empty isStandard defaults to "1". An empty isMobile becomes the text "null",
			// which modifyCusBaseInfo writes as SQL NULL.
			isStandard = (isStandard.equals("") ? "1" : isStandard);
			isMobile = (isMobile.equals("") ? "null" : isMobile);

			// Text written to errormsg when the run finishes. modifyCusBaseInfo appends to it on
			// failure.
			String othererror = "打包完成";//其他错误
			String updateContent = "";
			String feibiaoContent = "";
			int index = 1;

			// Types 0 and 2 require a target patch name and forbid non-standard ids. Type 1
			// requires ids and forbids changed target versions. Any other type passes these checks
			// unchanged.
			if(_updatetype.equals("0") || _updatetype.equals("2")) {
				//版本升级  补丁升级处理
				if(org.apache.commons.lang.StringUtils.isBlank(updatePVName)){
					String msg = "申请的补丁名称为空,操作停止";
					throw new RuntimeException(msg);
				} else if(org.apache.commons.lang.StringUtils.isNotBlank(fbids)){
					throw new RuntimeException("当前升级类型，不允许申请非标,操作停止");
				}
			} else if(_updatetype.equals("1")){
				//非标申请
				if(org.apache.commons.lang.StringUtils.isBlank(fbids)){
					throw new RuntimeException("申请的非标为空,操作停止");
				} else if(!org.apache.commons.lang.StringUtils.equals(updateSV,"0") && !org.apache.commons.lang.StringUtils.equals(currentSV,updateSV) || !org.apache.commons.lang.StringUtils.equals(updatePV,"0") && !org.apache.commons.lang.StringUtils.equals(currentPV,updatePV)) {
					String msg = "【升级类型】为’非标配功能申请‘, 【申请Ecology版本】、【申请KB补丁版本】字段值应置空！";
					throw new RuntimeException(msg);
				}
			}
			// Builds the first line of the update text. Type 0 shows both versions plus the target
			// patch. Type 2 shows "E" plus the first character of the current version name and
			// both patches, so a name starting with 9 gives "E9". Other types use the request
			// title.
			if(_updatetype.equals("0")){
				updateContent = "版本升级：" + currentSVName + "升至" + updateSVName + "+" + updatePVName;
			}else if(_updatetype.equals("2")){
				updateContent = "E" + currentSVName.substring(0, 1) + "补丁：" + currentPVName + "升至" + updatePVName;
			}else{
				updateContent = requestname; //非标申请  流程标题
			}
			updateContent += "\n";

			// 开发人员、测试人员均为当前用户
			kfrId = userid;
			// Developer and tester are both the triggering user, and a non-empty applicant from
			// the form replaces pmId.
			tester = userid;
			if(sqr.length() > 0)
				pmId = sqr;//项目申请人为实施人

			fbids = fbids.startsWith(",") ? fbids.substring(1) : fbids;
			
			//根据非标id 获取非标功能编号
			log.info("根据非标id获取非标功能编号");
			// Collects the distinct function numbers for the requested ids; the packager receives
			// them as numberList. The query is built only for non-empty fbids, because
			// buildInPlaceholders yields no placeholder for an empty list.
			List numberList = new ArrayList();
			if(fbids.length() > 0) {
				List<Object> fbParams = new ArrayList<>();
				sql = "SELECT DISTINCT number FROM uf_CE_NonstandardFunction WHERE id IN (" + buildInPlaceholders(fbids, fbParams) + ")";
				List<Map<String, Object>> dataMapList = cmDataQueryUtil.ebQueryList(sql, fbParams.toArray());
				if(CollectionUtils.isNotEmpty(dataMapList)){
					dataMapList.forEach(item ->{
						String number = Util.null2String(item.get("number"));
						numberList.add(number);
					});
				}
			}

			// Type 1 needs at least one number; none found means the ids matched no function rows.
			if(_updatetype.equals("1") && CollectionUtils.isEmpty(numberList)){
				throw new RuntimeException("申请的非标数据出现异常,操作停止！");
			}

			// Each non-empty name is appended as a numbered line, e.g. "A,B" adds "1、A\n2、B\n" to
			// both updateContent and feibiaoContent.
			List nsList = Util.TokenizerString(nonstandard, ",");
			for(int i = 0; i < nsList.size(); i++) {
				if(!"".equals(nsList.get(i))) {
					updateContent += index + "、" + nsList.get(i) + "\n";
					feibiaoContent += index + "、" + nsList.get(i) + "\n";
					index++;
				}
			}


			String personId = userid;
			// 根据应用服务器名称获取备注信息
			String remarkstr = replaceColor(getRemark(asVersionName));
			// The operating notes come from getRemark for the application-server name, and
			// replaceColor returns them unchanged. They are converted with toHtmlMode, have every
			// initFlashVideo(); text removed, and are wrapped in a 9pt black div.
			remark = "<div style='font-size:9pt;font-color:#000000;color:#000000'>" +
					Util.toHtmlMode(remarkstr).replaceAll("initFlashVideo[(][)][;]", "") + "</div>";

			// 签名意见
			signAdvice = "";
			if (!signAdvice.equals("")) {
				signAdvice = "<div style='font-size:9pt;font-color:#000000;color:#000000;line-height: 18px;'>" +
						Util.toHtmlMode(signAdvice).replaceAll("initFlashVideo[(][)][;]", "") + "</div>";
				
			}
			
			autoUpdateVO.setSignAdvice(signAdvice);

			log.info("获取紧急包");
			// A JSON array of the emergency packages this user may receive, sent to the packager.
			// Which ones were really packed comes back as emergencyPackageIds.
			String emergencyPackageJarr = getEmergencyPackage(tenantKey, userid, customerId, currentSV, updateSV, currentPV, updatePV);
			docInfo.put("emergencyPackageJarr", emergencyPackageJarr);

			// 文档目录, 文档标题, 文档内容
			setDocDirInfo(docInfo);
			// The document subject is the new package number.
			docInfo.put("docsubject", packageNumber);
			docInfo.put("doccontent", "");
			docInfo.put("addr", ipAddr);

			// 打包环境信息
			String environmentNumber = getEnvironmentNumber(customerId, upgradePath);
			// Gathers the customer's usable environments. huanjingMap maps record id to system
			// path and is used after packing, so that only environments the packager reports as
			// done get the new package number.
			EnvironmentVO environmentVO = getEnvironmentVO(recordId);
			String environments = environmentVO.getEnvironments();
			String installUpgrades = environmentVO.getInstallUpgrades();
			Map<String, String> huanjingMap = environmentVO.getHuanjingMap();
			docInfo.put("environmentNumber", environmentNumber);
			// Tells the packager to overwrite by default.
			docInfo.put("isCover", "1");    //默认覆盖
			docInfo.put("environments", environments);
			docInfo.put("installUpgrades", installUpgrades);
			docInfo.put("customerId", customerId);


			log.info("获取客户名称");
			// Gets the customer's display name from the customer service; an empty name stops the
			// run through writeError.
			SimpleCustomer simpleCustomer = cmCustomerInfoRpcUtil.get(Util.getLongValue(customerId));
			String customerName = simpleCustomer.getName();
			log.info("customerName：{}", customerName);

			if ("".equals(customerName)) {
				String msg = "客户名称为空,操作停止";
				writeError(fromrequestid, msg, customerId, user, isFromCloudStore);
				return WeaResult.fail(msg);
			}

			// 查询客户是否申请过融云公有云服务  hasRong：0-未申请，1-已申请
			log.info("客户是否申请过 融云公有云");
			// hasRong is "1" when any non-deleted uf_ronglog row exists for the customer.
			String hasRong = "0";
			sql = "select * FROM uf_ronglog where customerid = ? AND (isdel<> 1 OR isdel IS NULL)";
			dataMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
			if(dataMap==null||dataMap.isEmpty()){

			} else {
				hasRong = "1";
			}


			// Looks up the manager and author names for the document; a missing employee gives an
			// empty name.
			SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(pmId);
			String pmName = simpleEmployee != null ? simpleEmployee.getName() : "";
			SimpleEmployee simpleEmployee1 = hrmCommonRpcUtil.getSimpleEmployee(personId);
			String personName = simpleEmployee1 != null ? simpleEmployee1.getName() : "";
			docInfo.put("hasRong", hasRong);
			docInfo.put("customerName", customerName);
			docInfo.put("customerNumber", customerId);
			docInfo.put("upgradePath", upgradePath);
			docInfo.put("pmName", pmName);
			docInfo.put("osVersionName", osVersionName);
			docInfo.put("dbVersionName", dbVersionName);
			docInfo.put("service", service);
			docInfo.put("currentPVName", currentPVName);
			docInfo.put("packageNumber", packageNumber);
			docInfo.put("updateContent", updateContent);
			docInfo.put("feibiaoContent", feibiaoContent);
			docInfo.put("updatePVName", updatePVName);
			docInfo.put("personName", personName);
			docInfo.put("phone", phone);
			docInfo.put("remark", remark);
			// Fixed restore instructions shown in the generated document.
			String restored = "<div style='font-size:9pt;font-color:#000000;color:#000000'><p>若实施人员或客户自行升级，一旦升级过程中出现脚本报错或者在升级完成后出现页面报错等严重影响系统使用的情况，"
					+ "<font color=\"#ff0000\">请立即还原系统（升级后使用过一段时间就不能还原，否则会数据丢失）</font>，并"
					+ "联系总部升级工程师反馈情况，交由总部或在总部的协助下进行重新升级。"
					+ "<br/>" + "<font color=\"#ff0000\">还原系统步骤（非常重要）：</font><br/>"
					+ "（1）停止Resin、Emobile、Emessage、Esearch、微信企业号等相关服务。<br/>"
					+ "（2）更改现有weaver目录（升级出错后）为其他名称，"
					+ "将备份的weaver目录复制过来"
					+ "（<font color=\"#ff0000\">注：一定不能把备份目录拿来直接覆盖，这种还原方式是错误的，必须修改名称把备份的复制过来才行</font>）<br/>"
					+ "（3）如果有运维平台（有MONITOR_CLIENT服务），在备份、升级、还原的时候要把运维平台服务（MONITOR_CLIENT服务）停止，"
					+ "否则可能会无法覆盖或修改文件路径。<br>"
					+ "（4）还原数据库。若需要和原有数据库使用相同名称，请先把原数据库删除后再还原。若可以使用不同名称，则直接还原。使用不同名称时，在还原完成后需修改ecology\\WEB-INF\\prop\\weaver.properties 配置文件中数据库名、用户名、密码。（<font color=\"#ff0000\">一定不能只还原程序不还原数据，必须同步还原</font>）<br/>"
					+ "（5）启动各项服务，登录系统，确保功能和数据没问题后，还原工作即完成。</p></div>";

			docInfo.put("restored", restored);
			docInfo.put("ecologyV", currentSVName);
			docInfo.put("updateecologyV", updateSVName);
			docInfo.put("kbV", currentPVName);
			docInfo.put("updatekbV", updatePVName);
			docInfo.put("currentSV", currentSV);
			docInfo.put("currentPV", currentPV);
			docInfo.put("updateSV", updateSV);
			docInfo.put("updatePV", updatePV);

			// Descriptions of the current and target patch versions.
			docInfo.put("kbVDesc", getPVDesc(currentPV));
			docInfo.put("updatekbVDesc", getPVDesc(updatePV));
			// isupdatesv is "1" only for a version upgrade (type 0).
			docInfo.put("isupdatesv", _updatetype.equals("0") ? "1" : "0");
			docInfo.put("userid", userid);
			docInfo.put("asVersionId", asVersionId);
			docInfo.put("asVersionName", asVersionName);
			docInfo.put("zjjlxInWorkflow", zjjlxInWorkflow);//服务产品
			// Marks the request to the packager as automatic.
			docInfo.put("isAutoUpdate", "1");//是否自动打包

			docInfo.put("numberList", numberList);
			docInfo.put("nonstandardMultiLang", nonstandardMultiLang);
			docInfo.put("fbids", fbids);
			docInfo.put("facenum", facenum);
			String fileIds = "";
			

			docInfo.put("fileIds", fileIds);

			//uuid作为文档下载的唯一标识
			String guid = UUID.randomUUID().toString();
			// A random id for the download. It goes into the document link, keys the stored
			// password, and is sent with each status request in triggerPackage.
			docInfo.put("guid", guid);

			//获取历史环境信息
			log.info("获取历史环境信息");
			// History-environment entries for the customer's rule and upgrade path. putAll
			// overwrites any docInfo keys with the same name.
			int hisPathRuleId = hisPathUtil.getRuleIdByCustomerId(customerId);
			Map<String, String> hisPathMap = hisPathUtil.getHisEnvPath(hisPathRuleId, upgradePath);
			if(ObjectUtils.isNotEmpty(hisPathMap)){
				docInfo.putAll(hisPathMap);
			}

			//是否提供了升级工具、是否需要源码
			setNeedSrcAndToolProvided(autoUpdateVO, recordId);
			// Both flags are read from the system record here. upgradeToolProvided is later
			// replaced by the packager's answer.
			int upgradeToolProvided = autoUpdateVO.getUpgradeToolProvided();
			int needSrc = autoUpdateVO.getNeedSrc();
			docInfo.put("upgradeToolProvided", upgradeToolProvided + "");
			docInfo.put("needSrc", needSrc + "");
			docInfo.put("isinstallupgrade", isinstallupgrade);
			boolean useOldPackage = false; 
			String lastPackResult = "";
			// 测试客户版本升级
			boolean iSTestCustomerVersionUpgrade = !_updatetype.equals("1") &&
				(customerId.equals(CmConstants.e8test_customerId + "") 
				|| customerId.equals(CmConstants.e9test_customerId + ""));

			// Service product "3" maps to zjjlx 3 and every other value maps to 0. This value keys
			// the test-customer package table.
			int zjlxInTable_resin = 0;
			int zjlxInTable_non_resin = 3;
			int zjjl_in_table = zjjlxInWorkflow.equals("3") ? zjlxInTable_non_resin : zjlxInTable_resin;
			String testCustomerKBPackRecordTable = CmConstants.testCustomerKBPackRecordTable;

			// Test customers asking for any type but 1 reuse an earlier package with the same
			// service product and versions. The stored result and package number replace a new
			// packaging call, and neither a document nor an operation row is created again.
			if(iSTestCustomerVersionUpgrade){
				String querySql = "select * from " + testCustomerKBPackRecordTable + " where zjjlx = ?"
								+ " and customerId = ? and currentSV = ? and currentPV = ?"
								+ " and updateSV= ? and updatePV = ?";
				log.info("查询测试客户是否有出过相同的升级包");
				dataMap = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{zjjl_in_table, customerId, currentSV, currentPV, updateSV, updatePV});
				if(dataMap==null||dataMap.isEmpty()){

				} else{
					useOldPackage = true;
					lastPackResult = Util.null2String(dataMap.get("packResult") + "");
					packageNumber = Util.null2String(dataMap.get("packageNumber" ) + "");
				}
			}
			
			// 触发打包
			String msg = "";
			if(useOldPackage){// 复用原有包
				log.info("复用原有升级包。currentPV：{},updatePV:{}", currentPV, updatePV);
				msg = lastPackResult;
			}else{
				// Only new packs send the employee and tenant ids. triggerPackage blocks this
				// thread for up to about two hours.
				String localpublicurl = CmConstants.localpublicurl2;
				docInfo.put("employId", Util.null2String(user.getEmployeeId()));
				docInfo.put("tenantKey", Util.null2String(user.getTenantKey4Im()));
				log.error("触发内网打包,fromrequestid:{}", fromrequestid);
				msg = triggerPackage(localpublicurl, docInfo, encryptKey, guid);
			}

			
			JSONObject json = null;
			// 解析返回结果
			log.info("内网升级包制作结果：{}", msg);
			// A result that is not JSON, such as a timeout message from triggerPackage, is
			// recorded as the error and ends the run.
			try {
				json = JSONObject.fromObject(msg);
			} catch (Exception e) {
				log.error("e:{}", e);
				msg = "返回结果：" + Util.null2String(msg);
				writeError(fromrequestid, msg, customerId, user, isFromCloudStore);
				return WeaResult.fail(msg);
			}
			// The packager reports success as statu "0" together with a file id. Anything else
			// throws with the packager's msg, which the catch block records.
			String statu  = Util.null2String(json.get("statu")+"");
			String fileid = Util.null2String(json.get("fileid"));
			String successPackkResult = msg; //用于在测试客户升级KB包结果表中插入一条打包成功的记录
			upgradeToolProvided = Util.getIntValue(Util.null2String(json.get("upgradeToolProvided") + ""), 0);
			// Ids of the emergency packages actually included. Logging them keeps
			// getEmergencyPackage from offering them again.
			String emergencyPackageIds = Util.null2String(json.get("emergencyPackageIds")+"");//获取实际打包的紧急包ids
			// The update log is SQL-escaped before it is stored on the operation row.
			String updatelog = StringEscapeUtils.escapeSql(Util.null2String(json.get("updatelog")+""));
			if (!statu.equals("0") || fileid.length() == 0) {
				msg = "返回结果：" + Util.null2String(json.get("msg"));
				throw new RuntimeException(msg);
			} else {
				// When an old package is reused, the stored docid becomes the document id; for new
				// packs createDoc's return value replaces it.
				docInfo.put("docid", Util.null2String(json.get("docid")));
				docInfo.put("password", Util.null2String(json.get("password")));
			}

			String docId = Util.null2String(docInfo.get("docid"));
			// docInfo2 is a shallow copy, so the test-customer labels below change only the copy
			// and the VO.
			Map<String, Object> docInfo2 = new HashMap<>();
			docInfo2.putAll(docInfo);
			//测试客户兼容各种数据库类型和操作系统
			if(customerId.equals(CmConstants.e8test_customerId+"") 
				|| customerId.equals(CmConstants.e9test_customerId+"")){
				docInfo2.put("dbVersionName", "兼容各种数据库类型");
				autoUpdateVO.setDbVersionName("兼容各种数据库类型");
				docInfo2.put("osVersionName", "兼容各种操作系统");
				autoUpdateVO.setOsVersionName("兼容各种操作系统");
			}

			if(!useOldPackage){// 非复用原有包
				// 创建文档
				log.info("创建文档,fileid:{}", fileid);
				// Test customers get their document from docInfo2 with the compatibility labels;
				// other customers get it from docInfo.
				if(!customerId.equals(CmConstants.e8test_customerId+"") 
					&& !customerId.equals(CmConstants.e9test_customerId+"")){
					docId = Util.null2String(createDoc(user, docInfo, fileid));
				}else{
					docId =  Util.null2String(createDoc(user, docInfo2, fileid));
				}
			}

			// A missing or non-positive document id stops the run.
			if (Util.getLongValue(docId) <= 0) {
				msg = "生成文档失败,操作停止.";
				log.error(msg);
				writeError(fromrequestid, msg, customerId, user, isFromCloudStore);
				return WeaResult.fail(msg);
			}
			autoUpdateVO.setDocId(docId);
			

			// The VO is filled here because createUpgradeRecordWF, saveCustomerUpdateOperate,
			// updateCustomerUpdateOperate and modifyCusBaseInfo read everything from it.
			autoUpdateVO.setPmId(pmId);
			autoUpdateVO.setCurrentSV(currentSV);
			autoUpdateVO.setCurrentPV(currentPV);
			autoUpdateVO.setUpdateContent(updateContent);
			autoUpdateVO.setFunctionIds(fbids);
			autoUpdateVO.setUpdateSV(updateSV);
			autoUpdateVO.setUpdatePV(updatePV);
			autoUpdateVO.setPersonId(personId);
			autoUpdateVO.setPhone(phone);
			autoUpdateVO.setProductType(productType);
			autoUpdateVO.setPackageType(packageType);
			autoUpdateVO.setQc(qc);
			autoUpdateVO.setDeveloper(Util.null2String(kfrId));
			autoUpdateVO.setTesterId(tester);
			autoUpdateVO.setRemark(remark);
			autoUpdateVO.setIsStandard(isStandard);
			autoUpdateVO.setIsMobile(isMobile);
			autoUpdateVO.setUpdatelog(updatelog);
			autoUpdateVO.setPackageNumber(packageNumber);
			autoUpdateVO.setIsStandard(isStandard);
			autoUpdateVO.setIsMobile(isMobile);
			autoUpdateVO.setIspPatch(ispatch);
			autoUpdateVO.setIsAuth(isauth);
			autoUpdateVO.setUpdateSV(updateSV);
			autoUpdateVO.setUpdatePV(updatePV);
			autoUpdateVO.setUpgradeToolProvided(upgradeToolProvided);
			autoUpdateVO.setRecordId(recordId);
			autoUpdateVO.setOthererror(othererror);
			autoUpdateVO.setIpAddr(ipAddr);
			
			//创建升级记录
			Long upgradeRecordRequestId = 0L;

			// createWF defaults to "1". Project attribute 3 forces "0", in which case no
			// upgrade-record workflow is created and upgradeRecordRequestId stays 0.
			String createWF = Util.null2String(basedata.get("createWF"), "1");
			//公有云不创建升级记录流程
			if(xmsx.equals("3"))
				createWF = "0";
			createWF = "".equals(createWF) ? "1" : createWF;
			log.info("createWF:{}", createWF);
			if(createWF.equals("1")) {
				log.info("创建升级记录流程");
				// createUpgradeRecordWF returns true or throws after recording the error itself.
				// It also stores the new request id in the VO, which saveCustomerUpdateOperate
				// reads next.
				boolean isCreateWFSuccess = createUpgradeRecordWF(autoUpdateVO, user, true, isFromCloudStore);
				upgradeRecordRequestId = autoUpdateVO.getRequestId();
				log.info("upgradeRecordRequestId:{}", upgradeRecordRequestId);
				if(!isCreateWFSuccess){
					String errMsg = "流程创建失败!";
					throw new RuntimeException(errMsg);
				}
				
				log.error("fromrequestid:{},升级记录流程requestId:{}", fromrequestid, upgradeRecordRequestId);
			}
			
			String developer = userid;
			String updateId = "";
			log.info("useOldPackage:{}", useOldPackage);
			// Only new packs write the operation row, and updateCustomerUpdateOperate then finds
			// that row by package number.
			if(!useOldPackage){ // 复用原有升级包不保存客户升级操作信息
				// 保存客户升级生成操作信息
				log.info("saveCustomerUpdateOperate");
				// saveCustomerUpdateOperate returns false only when building or inserting the row
				// throws.
				boolean result1 = saveCustomerUpdateOperate(autoUpdateVO, user);
				if(!result1){
					log.error("保存生成操作信息失败,操作终止.");
					 msg = "保存生成操作信息失败,操作终止.";
					writeLog(new Exception("sql执行失败：" + sql));
					writeError(fromrequestid, msg, customerId, user, isFromCloudStore);
					return WeaResult.fail(msg);
				}
				log.info("updateCustomerUpdateOperate");
				updateCustomerUpdateOperate(autoUpdateVO, user);
			}

			// 修改客户基础信息
			modifyCusBaseInfo(autoUpdateVO);
			// Read back from the VO because modifyCusBaseInfo works on the VO's copy.
			othererror = autoUpdateVO.getOthererror();
			// 记录客户环境信息更新日志
			customerLogUtil.writeSystemRecordLog(recordId, ipAddr, user);

			// 根据结果更新客户环境
			log.info("根据结果更新客户环境");
			// An environment is updated only when its system path occurs in okEnvironments. For
			// project attribute 3, every usable environment takes the new package number.
			String okEnvironments = Util.null2String(json.get("okEnvironments"));
			Set<String> huanjingSet = huanjingMap.keySet();
			Iterator<String> huanjings = huanjingSet.iterator();
			log.info("huanjings:{}", huanjingSet);
			while(huanjings.hasNext()) {
				String huanjing = huanjings.next();
				String ip = huanjingMap.get(huanjing);
				// 如果没升级成功,不修改环境
				if(!xmsx.equals("3") && okEnvironments.indexOf(ip) == -1) {
					continue;
				}

				sql = "UPDATE uf_CE_CustomerDemoRecord SET installUpgrade = ?,lastUseDate = ?,lastUsePersonId = ? WHERE id = ?";
				Object[] params = {packageNumber, currentDate, userid, huanjing};
				cmDataQueryUtil.ebExecute(sql,params);
				customerLogUtil.writeCustomerDemoRecordLog(huanjing, user, ipAddr);
			}

			log.info("qc:{}", qc);
			// Only a qc number above 500000 is treated as a task. The package number is added as a
			// comment, with failures only logged, and the task is then closed.
			if(!qc.equals("") && Util.getLongValue(qc)>500000) {

				//修改qc状态（增加修改说明）
				log.info("更新qc信息:{}", qc);
				Map<String, Object> taskCommentMap = new HashMap<>();
				try{
					taskCommentMap.put("taskId", qc);
					taskCommentMap.put("info", packageNumber);
					taskCommentMap.put("user_id", userid);
					taskCommentMap.put("user_name", user.getName());
					taskCommentMap.put("opertime", TimeUtil.getCurrentTimeString());
					log.info("params:{}", JSON.toJSONString(taskCommentMap));
					todoTaskProcess.addComment(null, taskCommentMap, user);
	
				}catch (Exception e){
					log.error("===e:{}", e);
					writeLog(new Exception("添加修改说明失败："+ e.getMessage()));
				}

				//关闭任务
				closeTask(user, qc);
				
			}

			log.info("添加客户购买非标配功能");
			// 添加客户购买记录(客户ID,非标ID)
			customerLogUtil.writeFb(customerId, ipAddr, fbids, user);

			// Releases the customer lock taken by waitToStart, now that the records are written.
			log.info("删除升级包编号占用");
			//删除升级包编号占用
			deleteCanUpdateRecord(customerId, user);

			if(!isFromCloudStore.equals("1")) {
				//更新流程打包状态
				log.info("更新流程打包状态为已完成");
				// Workflow runs mark their status row finished and store othererror as its
				// message.
				Object[] updateParams = {PackStatusEnum.finished.getCode(), currentDate, TimeUtil.getOnlyCurrentTimeString(),
						othererror,fromrequestid};
				cmDataQueryUtil.ebExecute("UPDATE uf_CE_AutoUpdateList SET status = ? ,finishdate = ?,finishtime = ?,errormsg = ? WHERE requestid = ?",updateParams);
			}

			// Both helpers store values only when the packager's JSON carries them.
			updateRongyunInfo(customerId, user, json);  // 更新融云信息
			recordXiaoE(customerId, user, json); //填充小e数据
			// Builds the remark for the source workflow. Project attribute 3 with an applicant
			// links the document; other runs link the new upgrade-record workflow by request id,
			// labelled with the package number.
			String wfRemark = "升级包已自动制作：";
			if(xmsx.equals("3") && !sqr.equals("")){ //公有云
				String docName = cmDocRpcUtil.getDocName(Util.getLongValue(docId), tenantKey);
				wfRemark +="<br>请查看升级文档：<a href='/sp/doc/docDetail/" + docId + "' target='_blank'>" + docName + "</a>";
			}else{
				wfRemark += "<br>请查看升级流程：<a href='/sp/workflow/flowpage/fullView/" + upgradeRecordRequestId +"'>" + packageNumber + "</a>";
			}

			// Cloud-store runs store the document id on the application row. Workflow runs link it
			// on the form, where a failure is only logged, and then submit the request.
			if(isFromCloudStore.equals("1")){ //从云商店申请非标
				sql = "UPDATE uf_FeiBiaoApply SET docid = ? WHERE id = ?";
				cmDataQueryUtil.ebExecute(sql,new Object[]{docId,fromrequestid});
			}else {

				try{

					String updateDocIdSQL = "update fto_94 set xgsjbwd = ? where id = ?";
					cmDataQueryUtil.workflowExecute(updateDocIdSQL, new Object[] { docId, dataId });
				} catch (Exception e) {
					log.error("更新关联升级包文档失败：{}", e);
				}

				// 自动提交流程
				log.info("打包成功，自动提交流程,fromrequestid:{}", fromrequestid);
				cmWorkFlowRpcUtil.submitRequest(fromrequestid, wfRemark, user);
			}
			// Changes the hasmanager1 flag from 1 to 2 on the customer's live record.
			updateHasManager(customerId);//修改是否挂后台标识
			// New test-customer packages are recorded once per key, so identical later requests
			// reuse them. The lookup matches the reuse query earlier in doUpdate.
			if(!useOldPackage) {
				//加入测试客户升级KB包记录
				if( iSTestCustomerVersionUpgrade ) {
					String querySQL = "select * from " + testCustomerKBPackRecordTable + " where zjjlx = ?"
									+ " and customerId = ? and currentSV = ?"
									+ " and currentPV = ? and updateSV= ?"
									+ " and updatePV = ?";
					dataMap = cmDataQueryUtil.ebQueryOne(querySQL, new Object[]{Util.null2String(zjjl_in_table), customerId, currentSV, currentPV, updateSV, updatePV});
					
					if(dataMap==null||dataMap.isEmpty()){
						Map<String, String>fieldNameValueMap =new HashMap<>();//传参：为数据库的具体字段名->值的map映射
						String tableName=CmConstants.testCustomerKBPackRecordTable;//传参：为自建应用下对应model的英文表名标识
						String tenantKey4Im=user.getTenantKey4Im();
						fieldNameValueMap.put("customerid",customerId); //客户ID
						fieldNameValueMap.put("customername",customerName);//客户名称
						fieldNameValueMap.put("currentsv",currentSV);//当前Ecology版本
						fieldNameValueMap.put("updatesv",updateSV);//升级Ecology版本
						fieldNameValueMap.put("updatepv",updatePV);//升级KB版本
						fieldNameValueMap.put("currentpvname",currentPVName);//当前补丁版本
						fieldNameValueMap.put("packagenumber",packageNumber);//最新升级包名称
						fieldNameValueMap.put("packresult",successPackkResult);//打包结果
						fieldNameValueMap.put("zjjlx",Util.null2String(zjjl_in_table));
						log.info("E8TES/E9TEST 插入KB包记录");
						cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(),tenantKey4Im,fieldNameValueMap,tableName);
					}
				}
			}
			log.info("加入紧急包记录");
			// Logs the emergency packages that went into this package.
			insertEmergencyPackageLog(emergencyPackageIds, customerId, packageNumber, user); //加入紧急包记录
		
			if(Util.getIntValue(qc) > 0) {
			}
			
		} catch (Exception e) {
			// A thrown failure is recorded as the error, which also releases the lock. A failure
			// while recording is only logged, and the original exception is rethrown.
			log.error("自动打包出现异常！fromrequestid：{}===>e:{}", fromrequestid, e);
			try {
				String msg = e.getMessage();
				writeError(fromrequestid, msg, customerId, user, isFromCloudStore);
			}catch (Exception e1){
				log.error("{}",e1);
			}
			throw e;
		}

		log.info("打包完成.fromrequestid:{}", fromrequestid);
		return WeaResult.success("0");
	}

	/**
	 * 关闭QC状态
	 *
	 * @param user
	 * @param tailNum
	 */
	public WeaResult closeTask(SimpleEmployee user, String tailNum) {
		// Sets the task status to getE9Val of TaskSttsEnum.CLOSED. A failed update is logged and
		// its result returned, not thrown.
		log.info("关闭qc:{}", tailNum);
		Map<String, Object> closeTaskMap = new HashMap<>();
		closeTaskMap.put("stts",TaskSttsEnum.CLOSED.getE9Val() + "");
		closeTaskMap.put("taskId",tailNum);
		WeaResult weaResult = todoTaskProcess.updateTask(closeTaskMap, user);
		if(!weaResult.isStatus()){
			writeLog(new Exception("关闭QC失败：" + weaResult.getMsg()));
		}
		return weaResult;
	}

	/**
	 * 生成文档密码
	 * @return
	 */
	public String geneDocPass(){
		// Six random characters from CMUtil, used as the download password shown in the document.
		return CMUtil.getRandomChar(6);
	}

	/**
	 * 插入文档密码
	 * @param simpleEmployee
	 * @param docId : 文档id
	 * @param docName: 文档名称
	 * @param doc_pass: 文档密码
	 */
	private void insertDocPass(SimpleEmployee simpleEmployee, String docId, String docName, String doc_pass, String guid){
		// Stores the document password with the download uuid, the document id and the name.
		// Errors are only logged, so a failed insert does not stop createDoc.
		try {
			Map<String,String> fieldNameValueMap =new HashMap<>();//传参：为数据库的具体字段名->值的map映射
			String tableName="uf_uppackage_pass";//传参：为自建应用下对应model的英文表名标识
			String tenantKey4Im=simpleEmployee.getTenantKey4Im();
			fieldNameValueMap.put("doc_pass",doc_pass);//文档密码
			fieldNameValueMap.put("uuid",guid);//文档下载标识
			fieldNameValueMap.put("docid",docId); //文档id
			fieldNameValueMap.put("sjbmc",docName);//升级包文档名称
			cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(),tenantKey4Im,fieldNameValueMap,tableName);
		}catch (Exception e){
			log.error("{}",e);
		}
	}


	/***
	 * 去掉首尾逗号
	 * @param fbids
	 * @return
	 */
	private String trimComma(String fbids) {
		// Strips any run of commas at either end, e.g. ",,3,4," becomes "3,4"; inner commas stay.
		String trimmedStr = Util.null2String(fbids).replaceAll("^,*|,*$", "");
		return trimmedStr;
	}

	/**
	 * 根据逗号分隔的id生成IN条件占位符，并将id加入参数列表
	 */
	private String buildInPlaceholders(String ids, List<Object> params) {
		// Builds one ? per non-blank id and adds the trimmed ids to params in the same order.
		// Example: " 3, ,5" gives "?,?" with params 3 and 5. An empty input gives an empty string
		// and adds nothing.
		StringBuilder placeholders = new StringBuilder();
		for (String id : Util.null2String(ids).split(",")) {
			String trimmed = id.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			if (placeholders.length() > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			params.add(trimmed);
		}
		return placeholders.toString();
	}

	/**
	 * 不允许一个客户同时在进行打包处理
	 */
	public boolean waitToStart(String guid, String customerId, String recordId){
		// A single check with no waiting. Status 1 records a result naming the holder and throws.
		// Any other status is set to 1. With no row it returns true without inserting one.
		String sql = "SELECT packagenumber,hrmid,status FROM uf_ce_customercanupdate WHERE customerid = ? and is_delete = 0";
		Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
		if(MapUtils.isNotEmpty(dataMap)){
			String status = Util.null2String(dataMap.get("status") + "");
			if (status.equals("1")) {
				String currentHrmid = Util.null2String(dataMap.get("hrmid"));
				SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(currentHrmid);
				String result = simpleEmployee.getName() + " 正在制作该客户升级包:" + Util.null2String(dataMap.get("packagenumber")) + ",操作停止.";
				saveUpdateResult(result, recordId, guid, simpleEmployee);
				throw new RuntimeException(result);
			} else {
				sql = "UPDATE uf_ce_customercanupdate SET status = '1' WHERE customerid = ?";
				cmDataQueryUtil.ebExecute(sql, new Object[]{customerId});
			}
		}
		return true;
	}

	/**
	 * 等待该客户的其他打包结束后再占用打包
	 */
	public boolean waitToStart(String fromrequestid, String customerId, String userid, SimpleEmployee simpleEmployee, String isFromCloudStore) throws Exception{
		// Takes the customer's lock row in uf_ce_customercanupdate. No row: one is inserted with
		// status 1. A row at another status is set back to 1. A row at 1 means another run holds
		// it, so the loop sleeps two minutes and checks again. The 31st check (checknum above 30,
		// about an hour of waiting) records the error without releasing the lock, which belongs to
		// the other run, and returns false.
		String sql="SELECT packagenumber,hrmid,status FROM uf_ce_customercanupdate WHERE customerid = ? and is_delete = 0 ";
		boolean checkflag = true;
		int checknum = 1;
		while(checkflag) {
			checkflag = false;
			Map<String, Object> dataMap4 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
			if (dataMap4 == null || dataMap4.isEmpty()) {
				log.info("prepare insert uf_ce_customercanupdate");
				Map<String, String> fieldNameValueMap = new HashMap<>();//传参：为数据库的具体字段名->值的map映射
				String tableName = "uf_ce_customercanupdate";//传参：为自建应用下对应model的英文表名标识
				String tenantKey4Im = simpleEmployee.getTenantKey4Im();
				fieldNameValueMap.put("customerid", customerId); //客户ID
				fieldNameValueMap.put("hrmid", userid);
				fieldNameValueMap.put("status", "1");
				cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(), tenantKey4Im, fieldNameValueMap, tableName);
			} else {
				String status = Util.null2String((String) dataMap4.get("status"));
				if(status.equals("1")) {
					if(checknum > 30) {//已等待约1小时仍在占用
						String currentHrmid = Util.null2String((String) dataMap4.get("hrmid"));
						String resourcename = hrmCommonRpcUtil.getSimpleEmployee(currentHrmid).getName();
						String msg = resourcename +" 正在制作该客户升级包";
						writeError(fromrequestid, msg, customerId, simpleEmployee,isFromCloudStore, false);
						return false;
					} else {
						checkflag = true;
						Thread.sleep(120000);
					}
				} else {//重新占用
					sql = "UPDATE uf_ce_customercanupdate SET status = '1' WHERE customerid = ? and is_delete = 0 ";
					cmDataQueryUtil.ebExecute(sql, new Object[]{customerId});
				}
			}
			checknum++;
		}
		return true;
	}

	/**
	 * 修改是否挂后台标识hasManager
	 * @param customerId
	 */
	public void updateHasManager(String customerId){
		log.info("updateHasManager---customerId:{} ", customerId);
		String sqlupdateManager = "update uf_CE_CustomerSystemRecord set hasmanager1=2 where (deleted1=0 or deleted1 is null ) and is_delete = 0 and hasmanager1=1 and customerid1= ?";
		cmDataQueryUtil.ebExecute(sqlupdateManager, new Object[] { customerId });
	}

	/**
	 * 同步小e信息
	 * @param customerId -- 客户ID
	 * @param simpleEmployee -- user
	 *
	 */
	public void recordXiaoE(String customerId, SimpleEmployee simpleEmployee, JSONObject json) {
		// Inserts a uf_easst_log row when the packager's JSON carries an app id or secret;
		// otherwise nothing is written.
		String currentDate = TimeUtil.getCurrentDateString();
		String easstAppId = Util.null2String(json.get("easstAppId"));
		String easstAppSecret = Util.null2String(json.get("easstAppSecret"));
		if(!easstAppId.equals("") || !easstAppSecret.equals("")){
			Map<String,String> fieldNameValueMap =new HashMap<>();//传参：为数据库的具体字段名->值的map映射
			String tableName="uf_easst_log";//传参：为自建应用下对应model的英文表名标识
			String tenantKey4Im=simpleEmployee.getTenantKey4Im();
			fieldNameValueMap.put("createdate",currentDate);
			fieldNameValueMap.put("createtime",TimeUtil.getOnlyCurrentTimeString());
			fieldNameValueMap.put("appId", easstAppId);
			fieldNameValueMap.put("appSecret", easstAppSecret);
			fieldNameValueMap.put("customerid", customerId);
			cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(), tenantKey4Im,fieldNameValueMap,tableName);
		}
	}

	/**
	 * 触发打包，并轮询直到打包完成
	 * @param localpublicurl
	 * @param docInfo
	 * @param encryptKey
	 * @param guid
	 */
	public String triggerPackage(String localpublicurl, Map<String, Object> docInfo, long encryptKey, String guid) throws Exception{

		// Posts the filtered docInfo to the packaging page on a background thread and polls from
		// the calling thread. The synchronized StringBuffers pass the final reply (msgsb) and a
		// done flag (packfinish) between the two threads.
		Map<String, Object> docInfo2 = packParamInfoBiz.filter(docInfo);
		String url = localpublicurl + "/apply/cs/UpdateDataOperation.jsp";
		StringBuffer msgsb = new StringBuffer();
		StringBuffer packfinish = new StringBuffer();
		log.info("url:{},docInfo2:{}", url, JSON.toJSONString(docInfo2));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String result = "";
					// Up to 10 posts. "fail" or "408" waits 10 s and retries. "packing" means the
					// server took the job and will be polled. Any other reply is the final result.
					// If all 10 posts fail, the flag stays empty and polling decides the outcome.
					for (int trynum = 0; trynum < 10; trynum++) {
						result = Util.null2String(sendPost(url, docInfo2));
						log.info("{}", result);
						if (result.equals("fail") || result.equals("408")) {
							Thread.sleep(10000);
						} else {
							if (result.equals("packing")) {
								break;
							} else {
								msgsb.append(result);
								packfinish.append("0");
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		String askUrl = localpublicurl + "/apply/cs/UpdateAsk.jsp";//询问是否已打完包的路径
		Map askMap = new HashMap();

		askMap.put("guid", guid);
		askMap.put("encryptKey", encryptKey);
		// usetime adds up only the sleeps, not the time spent in requests.
		long usetime = 0;//累计使用时间(毫秒)
		int askfailnum = 0;//询问失败次数
		//msgsb代表返回结果（返回失败、报错、或打包完成路径信息）
		long sleeptime = 5000;
		String msg = "";
		log.info("校验打包结果");
		// For the first 5 minutes the loop only checks the flag, every 5 s. After that it checks
		// the flag every 30 s and then asks the status page with guid and encryptKey. It ends on a
		// final reply, after 2 hours, or after 11 failed asks in a row.
		while (true) {
			if (usetime > 2*60*60*1000) {
				msg = "打包超时，请联系管理员处理！";
				break;
			}
			if (usetime < 5*60*1000) {
				if (packfinish.length() > 0) {
					msg = msgsb.toString();
					break;
				}
			} else {
				sleeptime = 30000;
				if (packfinish.length() > 0) {
					msg = msgsb.toString();
					break;
				}
				msg = Util.null2String(sendPost(askUrl, askMap));
				// fail and 408 count toward the limit. Because the check comes before the
				// increment, the 11th consecutive failure ends the loop.
				if (msg.equals("fail") || msg.equals("408")) {
					if (askfailnum >= 10) {
						msg = "打包服务器异常，请联系管理员处理！";
						break;
					}
					askfailnum++;
				} else {
					// finish means the server stopped without a result. packing resets the failure
					// count. Any other reply is returned as the result.
					if (msg.equals("finish")) {
						msg = "打包已失败终止，请重新打包！";
						break;
					}
					if (!msg.equals("packing")) {
						break;
					}
					askfailnum = 0;
				}
			}
			usetime = usetime + sleeptime;
			Thread.sleep(sleeptime);
		}

		// The raw replies fail and packing are turned into the failed-pack message.
		if (msg.equals("fail") || msg.equals("packing")) {
			msg = "打包已失败终止，请重新打包！";
		}
		return msg;
	}


	/**
	 * 将本次升级包等信息写入客户备案
	 * @param autoUpdateVO
	 */
	public void modifyCusBaseInfo(AutoUpdateVO autoUpdateVO){
		// Writes the new package number and flags onto the customer's system record, building the
		// SET list from what is present. Example: isMobile "null", updateSV "0", asVersionId "12",
		// an empty JDK id and no tool give set
		// upgradePackag1=?,isStandard1=?,isMobile1=null,ispatch1=?,isauth1=?,asVersionId1=? with
		// params package, standard, ispatch, isauth, 12 and recordId.
		String packageNumber = autoUpdateVO.getPackageNumber();
		String isStandard = autoUpdateVO.getIsStandard();
		String isMobile = autoUpdateVO.getIsMobile();
		int ispatch = autoUpdateVO.getIspPatch();
		String updateSV = autoUpdateVO.getUpdateSV();
		String updatePV = autoUpdateVO.getUpdatePV();
		String asVersionId = autoUpdateVO.getAsVersionId();
		String jdkVersionId = autoUpdateVO.getJdkVersionId();
		int upgradeToolProvided = autoUpdateVO.getUpgradeToolProvided();
		String recordId = autoUpdateVO.getRecordId();
		int isAuth = autoUpdateVO.getIsAuth();
		String othererror = autoUpdateVO.getOthererror();

		// 更新当前的客户升级包
		List<Object> params = new ArrayList<>();
		String sql = "update uf_CE_CustomerSystemRecord set upgradePackag1=?,isStandard1=?";
		params.add(packageNumber);
		params.add(isStandard);
		if ("null".equals(isMobile)) {
			sql += ",isMobile1=null";
		} else {
			sql += ",isMobile1=?";
			params.add(isMobile);
		}
		sql += ",ispatch1=?,isauth1=?";
		params.add(ispatch);
		params.add(isAuth);
		// The system and patch versions are written together, and only when a target system
		// version was requested.
		if(!updateSV.equals("0") && !updateSV.equals("")) {
			sql += ",sysVersionId1=?";
			sql += ",patchVersionI1=?";
			params.add(updateSV);
			params.add(updatePV);
		}
		if(!asVersionId.equals("0") && !asVersionId.equals("")){
			sql +=",asVersionId1=?";
			params.add(asVersionId);
		}
		if(!jdkVersionId.equals("0")  && !jdkVersionId.equals("")){
			sql +=",jdkVersionId1=?";
			params.add(jdkVersionId);
		}
		// A zero value leaves the stored column unchanged.
		if(upgradeToolProvided!=0){
			sql += ",upgradetoolprupgrade =?";
			params.add(upgradeToolProvided);
		}

		sql+=" where id = ? ";
		params.add(recordId);
		// With no record id the update is skipped. A failing update appends a note to othererror
		// on the VO and rethrows.
		if(org.apache.commons.lang.StringUtils.isNotBlank(recordId)){
			try{
				cmDataQueryUtil.ebExecute(sql,params.toArray());
			}catch (Exception e){
				log.error("修改客户基本信息sql执行异常:{}", e);
				othererror += "，修改客户基本信息sql执行异常";
				autoUpdateVO.setOthererror(othererror);
				throw e;
			}
		}
	}


	/**
	 * 设置是否已提供升级工具 及 是否需要升级包源码
	 * 是否提供升级工具: 0： 未提供 1 ： 已提供 ； 是否需要源码： 0：不需要源码 ， 1 ： 需要源码
	 * @param autoUpdateVO
	 * @param recordId
	 */
	public void setNeedSrcAndToolProvided(AutoUpdateVO autoUpdateVO, String recordId){
		// Reads the tool-provided and needs-source flags from the system record. Both default to 0
		// when recordId is empty, the row is missing, or a value cannot be read.
		int upgradeToolProvided = 0;
		int needSrc = 0;

		if (!recordId.isEmpty()) {
			log.info("查询是否已提供了升级工具");
			String sql = "select upgradetoolprupgrade,needSrc1 from uf_CE_CustomerSystemRecord where id= ?";
			Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{recordId});
			if(dataMap==null||dataMap.isEmpty()){} else {
				upgradeToolProvided = Util.getIntegerPart(Util.null2String(dataMap.get("upgradetoolprupgrade")), 0);
				needSrc = Util.getIntegerPart(Util.null2String(dataMap.get("needSrc1")), 0);
			}
		}

		autoUpdateVO.setUpgradeToolProvided(upgradeToolProvided);
		autoUpdateVO.setNeedSrc(needSrc);
	}


	/**
	 * 获取客户环境，只获取可以使用的系统。
	 * @param recordId : 客户基本信息id
	 * @return : environments 环境路径、 installUpgrades 当前安装的升级包
	 */
	public EnvironmentVO getEnvironmentVO(String recordId){
		// Lists the record's usable, non-deleted environments, ordered by path. A path is added to
		// environments, with its installed package at the same position in installUpgrades, only
		// if its text is not already contained in the list; huanjingMap gets every row. Example:
		// rows (1, D:/a, P1) and (2, D:/a, P2) give environments "D:/a", installUpgrades "P1" and
		// a map with both ids.
		String environments = "";
		String installUpgrades = "";
		Map<String, String> huanjingMap = new HashMap<>();
		if(StringUtils.isNotBlank(recordId)) {
			String sql = "SELECT id,systempath,installupgrade FROM uf_CE_CustomerDemoRecord WHERE (deleted = 0 OR deleted IS NULL )" +
					" " +
					" and is_delete =0 " +
					" AND (useStatus = '使用中' OR useStatus = '可以使用') AND baseId = ? ORDER BY systempath,installUpgrade";
			List<Map<String, Object>> dataMapList = cmDataQueryUtil.ebQueryList(sql, new Object[]{recordId});
			for (Map<String, Object> tmpDataMap : dataMapList) {
				String systempath = Util.null2String(tmpDataMap.get("systempath"));
				String installUpgrade = Util.null2String(tmpDataMap.get("installupgrade"));
				if (!systempath.equals("") && environments.indexOf(systempath) == -1) {
					environments += "," + systempath;
					installUpgrades += "," + installUpgrade;
				}
				huanjingMap.put(Util.null2String(tmpDataMap.get("id")), systempath);
			}
		}
		// Drops the leading comma that each append adds.
		environments = !environments.equals("") ? environments.substring(1) : environments;
		installUpgrades = !installUpgrades.equals("") ? installUpgrades.substring(1) : installUpgrades;

		EnvironmentVO environmentVO = new EnvironmentVO();
		environmentVO.setEnvironments(environments);
		environmentVO.setInstallUpgrades(installUpgrades);
		environmentVO.setHuanjingMap(huanjingMap);
		return  environmentVO;

	}


	/**
	 * 获取当前打包环境编号（客户编号 + 所属环境）
	 * @param customerId
	 * @param upgradePath
	 * @return
	 */
	public String getEnvironmentNumber(String customerId, String upgradePath){
		// The customer id followed by what duoYinDictionary.getFirstLetter returns for the upgrade
		// path without its first character. An empty path passes an empty string.
		String environmentNumber = customerId + duoYinDictionary.getFirstLetter("".equals(upgradePath) ? "" : upgradePath.substring(1));
		return environmentNumber;
	}


	/**
	 * 删除可升级记录
	 * @param customerId
	 * @param simpleEmployee
	 * @return
	 */
	public WeaResult<Map<String,Object>> deleteCanUpdateRecord(String customerId, SimpleEmployee simpleEmployee){
		// Deletes each live lock row for the customer one at a time. Returns the last delete's
		// result, or null when there was none.
		String tableName1 = "uf_CE_CustomerCanUpdate";
		String tenantKey4Im1 = simpleEmployee.getTenantKey4Im();
		WeaResult<Map<String,Object>> resultMap = null;
		List<Map<String, Object>> maps = new ArrayList<>();
		maps = cmDataQueryUtil.ebQueryList("select id from uf_CE_CustomerCanUpdate where customerid= ? and is_delete = 0", new Object[]{customerId});

		if(CollectionUtils.isNotEmpty(maps)) {
			for (Map<String, Object> map : maps) {
				resultMap = cmRemoteSimpleDataService.deleteRecord(simpleEmployee.getEmployeeId(), tenantKey4Im1, Util.getLongValue(Util.null2String(map.get("id"))), tableName1);
			}
		}
		return resultMap;
	}


	/**
	 * 根据申请的非标id组装非标名称和多语言信息
	 * @param fbids  申请的非标id
	 * @param nonstandard
	 * @param fbApplyVO
	 */
	public void buildFbApplyVO(String fbids, String nonstandard, FBApplyVO fbApplyVO){
		// Builds comma-joined "number name" entries and "number:multiLanId" entries for the
		// requested function ids, turning HTML into text and removing initFlashVideo();. Example:
		// one row N1/"Foo" with no multiLanId, appended to an empty nonstandard, gives "N1 Foo"
		// and empty multi-language text. With no rows, the VO keeps its earlier values.
		List<Object> fbParams = new ArrayList<>();
		String fbSql = "SELECT id,number,name,multiLanId FROM uf_CE_NonstandardFunction WHERE id IN(" + buildInPlaceholders(fbids, fbParams) + ")";
		List<Map<String, Object>> dataList = cmDataQueryUtil.ebQueryList(fbSql, fbParams.toArray());
		String nonstandardMultiLang = "";
		if(CollectionUtils.isNotEmpty(dataList)){
			for(Map<String, Object> dataMap : dataList){
				String number = (String) dataMap.get("number");
				String name = Util.HTMLtoTxt((String) dataMap.get("name")).replaceAll("initFlashVideo[(][)][;]", "").trim();
				String multiLanId = Util.HTMLtoTxt((String) dataMap.get("multiLanId")).replaceAll("initFlashVideo[(][)][;]", "").trim();
				if(!"".equals(multiLanId.trim())){
					nonstandardMultiLang += "," + number + ":" + multiLanId;
				}
				nonstandard += "," + number + " " + name;
			}
			// Each entry starts with a comma, so the first character is dropped.
			nonstandard = nonstandard.length() > 1 ? nonstandard.substring(1) : nonstandard;
			nonstandardMultiLang = nonstandardMultiLang.length() > 1 ? nonstandardMultiLang.substring(1) : nonstandardMultiLang;
			fbApplyVO.setNonstandard(nonstandard);
			fbApplyVO.setNonstandardMultiLang(nonstandardMultiLang);
		}
	}

	/**
	 * Returns the employee's first direct superior, or null when there is none.
	 * createUpgradeRecordWF uses it both to replace unavailable managers and to fill the
	 * approvers.
	 */
	public String getManagerId(String pid, String tenantKey) {
		List<Long> directSuperIds = hrmCommonRpcUtil.getDirectSuperIds(tenantKey, Util.getLongValue(pid));
		if(directSuperIds!= null && !directSuperIds.isEmpty()){
			return directSuperIds.get(0) + "";
		}
		return null;
	}


	/**
	 * 获取紧急包信息
	 * @param tenantKey
	 * @param userid
	 * @param customerId  客户id
	 * @param currentSV 当前版本
	 * @param updateSV 升级版本
	 * @param currentPV 当前补丁版本
	 * @param updatePV  升级补丁版本
	 * @return
	 */
	public String getEmergencyPackage(String tenantKey, String userid, String customerId, String currentSV, String updateSV, String currentPV, String updatePV){
		// Current versions are read from the customer's system record, and a target of 0 falls
		// back to them. Returns "[]" when either patch name or the customer id is empty.
		JSONArray jarr = new JSONArray();
		long currentSV_int = 0; //转为数值
		long currentPV_int = 0;
		String sql1 = "select sysVersionId1 sysVersionId,patchVersionI1 patchVersionId from uf_ce_customersystemrecord t where customerid1 =  ? and (deleted1=0 or deleted1 is null) and is_delete = 0 ";
		Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql1, new Object[]{customerId});
		if(dataMap==null||dataMap.isEmpty()){

		} else{
			currentSV_int = Util.getLongValue(Util.null2String(dataMap.get("sysVersionId")), 0);
			currentPV_int = Util.getLongValue(Util.null2String(dataMap.get("patchVersionId")), 0);
		}
		String currentPVName = getPVName(currentPV_int + "");

		long updateSV_int = Util.getLongValue(updateSV, 0);

		long updatePV_int = Util.getLongValue(updatePV, 0);

		if(updateSV_int == 0)
			updateSV_int = currentSV_int;
		if(updatePV_int == 0)
			updatePV_int = currentPV_int;

		String updatePVName = getPVName(updatePV_int + "");
		if(currentPVName.isEmpty() || updatePVName.isEmpty() || customerId.isEmpty()){
			return jarr.toString();
		}

		// Selects enabled packages for the target system version whose lowest patch name is at
		// most the current name and whose highest is at least the target name, compared as text.
		// Packages already logged for this customer are excluded.
		String sql = "" +
				"     SELECT  *                                   " +
				"         FROM    uf_wjglym t1                          " +
				"         WHERE   t1.sfqy = 1 and xtbb = " + updateSV_int +
				"         and (SELECT name FROM uf_ce_patchversion   WHERE id = zdkbbb) <= ?" +
				"         and (SELECT name FROM uf_ce_patchversion   WHERE id = zgkbbb) >= ?" +
				"                AND NOT EXISTS ( SELECT 1                                                           " +
				"                                  FROM   uf_emegency_pack_log                                                          " +
				"                                  WHERE  customerId = ?                                                          " +
				"                                         AND emergencyProblemId = t1.id ) ";

		List<Map<String, Object>> dataMapList = cmDataQueryUtil.ebQueryList(sql, new Object[]{currentPVName, updatePVName, customerId});
		String qxjsid = "";
		String wjlj = "";
		String emergencyProblemId = "";
		for(Map<String, Object> tmpDataMap : dataMapList){

			qxjsid = Util.null2String((String) tmpDataMap.get("qxjsid"));

			// Each package is offered only if the user passes the right check for its qxjsid; each
			// one kept becomes an object with emergencyProblemId and wjlj.
			boolean b = hrmUserRightUtil.checkUserRight(tenantKey, Util.getLongValue(userid + ""), Util.getLongValue(qxjsid), 10);
			if(!b)
				continue;
			wjlj = Util.null2String((String) tmpDataMap.get("wjlj"));
			emergencyProblemId = Util.null2String(tmpDataMap.get("id"));

			JSONObject jObj = new JSONObject();
			jObj.put("emergencyProblemId", emergencyProblemId);
			jObj.put("wjlj", wjlj);
			jarr.put(jObj);
		}
		return jarr.toString();
	}

	/**
	 * 插入紧急包
	 * @param emergencyPackageIds
	 * @param customerId
	 * @param packageNumber
	 * @param user
	 */
	public void insertEmergencyPackageLog(String emergencyPackageIds, String customerId, String packageNumber, SimpleEmployee user){
		// Writes one log row per comma-separated id, all with the same timestamp; nothing is
		// written for blank input.
		log.info("insertEmergencyPackageLog:{}", emergencyPackageIds);
		if(org.apache.commons.lang.StringUtils.isNotBlank(emergencyPackageIds)){
			Date date = new Date();
			Timestamp timestamp = new Timestamp(date.getTime());
			String[] split = emergencyPackageIds.split(",");
			for(String emergencyProblemId : split){
				Map<String,String> fieldNameValueMap =new HashMap<>();//传参：为数据库的具体字段名->值的map映射
				String tableName="uf_emegency_pack_log";//传参：为自建应用下对应model的英文表名标识
				String tenantKey4Im=user.getTenantKey4Im();
				fieldNameValueMap.put("customerId",customerId);
				fieldNameValueMap.put("emergencyProblemId",emergencyProblemId);
				fieldNameValueMap.put("packageName",packageNumber);
				fieldNameValueMap.put("offerTime", Util.null2String(timestamp));
				cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im,fieldNameValueMap,tableName);
			}
		}
	}


	/**
	 * 插入通用问题库
	 * @param commonProlemIds
	 * @param customerId
	 * @param packageNumber
	 * @param taskId
	 * @param user
	 */
	public void insertCommonProlemLog(String commonProlemIds, String customerId, String packageNumber, String taskId, SimpleEmployee user){
		// Works like insertEmergencyPackageLog but also stores the task id. After each insert it
		// sets the problem's cs to its row count in commonProblemOfferLog.
		log.info("insertCommonProlemLog-----commonProlemIds:{}", commonProlemIds);
		if(org.apache.commons.lang.StringUtils.isNotBlank(commonProlemIds)){
			Date date = new Date();
			Timestamp timestamp = new Timestamp(date.getTime());
			String[] split = commonProlemIds.split(",");

			for(String commonProlemId : split){
				Map<String,String> fieldNameValueMap =new HashMap<>();//传参：为数据库的具体字段名->值的map映射
				String tableName="uf_commonProblemOfferLog";//传参：为自建应用下对应model的英文表名标识
				String tenantKey4Im=user.getTenantKey4Im();
				fieldNameValueMap.put("customerId",customerId);
				fieldNameValueMap.put("commonProblemId",commonProlemId);
				fieldNameValueMap.put("packageName",packageNumber);
				fieldNameValueMap.put("offerTime", Util.null2String(timestamp));
				fieldNameValueMap.put("taskId", taskId);
				cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im,fieldNameValueMap,tableName);

				String updateSql = " UPDATE  uf_tywtlb  SET     cs = ( SELECT   COUNT(*) cum                " +
						"                    FROM     commonProblemOfferLog                " +
						"                    WHERE    commonProblemId = ?              " +
						"                   )  WHERE   id = ? ";

				 cmDataQueryUtil.ebExecute(updateSql, new Object[]{commonProlemId, commonProlemId});
			}
		}
	}


	/**
	 * 记录错误信息并通知触发人
	 * @param requestid  流程触发id
	 * @param msg   错误信息
	 * @param customerId 客户ID
	 * @param simpleEmployee   触发人
	 * @param isFromCloudStore   是否来云商店
	 */
	public void writeError(String requestid,String msg,String customerId, SimpleEmployee simpleEmployee, String isFromCloudStore){
		// Default error path: records the error and releases the customer lock.
		writeError(requestid, msg, customerId, simpleEmployee, isFromCloudStore, true);
	}

	/**
	 * Cloud-store runs add a uf_FeiBiaoApplyLog row; workflow runs mark the status row failed with
	 * the SQL-escaped message. The lock is released only when releaseLock is set and customerId is
	 * non-empty. A message then goes to the employee, and a failure to send it is only logged.
	 */
	private void writeError(String requestid,String msg,String customerId, SimpleEmployee simpleEmployee, String isFromCloudStore, boolean releaseLock){
		String date = TimeUtil.getCurrentDateString();
		String time = TimeUtil.getOnlyCurrentTimeString();
		if(isFromCloudStore.equals("1")){ //从云商店申请非标
			Map<String,String> fieldNameValueMap =new HashMap<>();//传参：为数据库的具体字段名->值的map映射
			String tableName="uf_FeiBiaoApplyLog";//传参：为自建应用下对应model的英文表名标识
			String tenantKey4Im=simpleEmployee.getTenantKey4Im();
			fieldNameValueMap.put("mainid",requestid);
			fieldNameValueMap.put("msg",msg);
			fieldNameValueMap.put("createdate",date);
			fieldNameValueMap.put("createtime", Util.null2String(time));
			cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(),tenantKey4Im,fieldNameValueMap,tableName);
		} else{
			String sql = "UPDATE uf_CE_AutoUpdateList SET status = ?,finishdate = ? ,finishtime = ? ,errormsg = ? WHERE requestid = ? ";
			Object[] updateParams = {PackStatusEnum.failed.getCode(),date,time,StringEscapeUtils.escapeSql(msg),requestid};
			cmDataQueryUtil.ebExecute(sql,updateParams);
		}

		if(releaseLock && null!=customerId && !customerId.equals("")){
			deleteCanUpdateRecord(customerId, simpleEmployee);
		}

		try{
			// The message uses the record's upgradePath without its first character; with no
			// record, nothing is sent.
			String sql2 = "Select upgradePath1 upgradePath from uf_CE_CustomerSystemRecord t where (t.deleted1=0 or t.deleted1 is null ) and customerId1 = ?";
			Map<String, Object> dataMap=cmDataQueryUtil.ebQueryOne(sql2, new Object[]{customerId});
			if(dataMap==null||dataMap.isEmpty()){

			} else {
				String customerName = (String) dataMap.get("upgradePath");
				String moblie = Util.null2String(simpleEmployee.getMobile());
				String emMsg = "客户："+customerName.substring(1)+" 自动打包失败(requestid:"+requestid+")!失败原因："+msg;
				smsSaveAndSendUtil.sendBaseMsg(emMsg, simpleEmployee);
			}
		}catch (Exception e){
			log.error("{}",e);
		}
	}


	/**
	 * Returns the text before the first dot, e.g. "a.b.c" gives "a"; without a dot the input comes
	 * back unchanged.
	 */
	private String subname(String s){
		if(s.indexOf(".")>-1){
			return s.substring(0,s.indexOf("."));
		}
		return s;
	}

	//获取生成的文档信息
	private String getDocContent(Map docInfo, String guid, String docPass) {
		// Builds the HTML table used as the document body: customer, manager, environment,
		// versions, a download link built from guid with the password, update content, contact,
		// notes and restore steps. The target version and patch rows appear only when their values
		// are not the empty string. The trailing script calls initFlashVideo.
		String content = "		<table id = 'cm_uppackage_table' style='width: 570px;border-collapse:collapse;background-color: #fff;border: 1px solid #cecece;' cellspacing=\"1\" cellpadding='5px'>            " +
					"							   "+
					"                    <colgroup><col width=\"20%\"></col><col width=\"80%\"></col></colgroup>" +
					"			<tbody>																					              	  " +		
					"			 <tr>																							   		  " +
					"			 	<td style='color:#fff;background-color: #000080;border: 1px solid #000080;'>项目</td>		     " +
					"				<td style='color:#fff;background-color: #000080;border: 1px solid #000080;'>属性</td>		     " +
					"			</tr> 																						       " +
					"			 </tr>																					       " +
					"			 <tr>																					       " +
					"				<td>客户名称</td><td>"+(String)docInfo.get("customerName")+"</td>		  " +
					"			</tr> 																						      " +                                                        
					"			 <tr>																					       " +
					"				<td>客户编号</td><td>"+(String)docInfo.get("customerId")+"</td>		                              " +                                                        
					"			</tr> 	                                                                                                                              " +
					"			<tr>																						  " +
					"				<td>项目经理</td><td>"+(String)docInfo.get("pmName")+"</td> 	" +
					"			</tr>																							" +
					"			<tr>																							" +
					"				<td>操作系统</td><td>"+(String)docInfo.get("osVersionName")+"</td> 	    " +
					"			</tr>																							" +
					"			<tr>																							" +
					"				<td>数据库</td><td>"+(String)docInfo.get("dbVersionName")+"</td>			" +
					"			</tr>																							" +
					"			<tr>																							" +
					"				<td>应用服务</td><td>"+(String)docInfo.get("service")+"</td> 	" +
					"			</tr>																							" +
					"			<tr>																							" +
					"				<td>当前ecology版本</td><td>"+(String)docInfo.get("ecologyV")+"</td> 	" +
					"			</tr>																							" +
					"			<tr>																	  						" +
					"				<td>当前ecology补丁版本</td><td>"+(String)docInfo.get("currentPVName")+"</td>	    		" +
					"			</tr> 																						    " +
					"            <tr>																						    " +
					"				<td >升级包</td>																        	    " +
					"                                                                                                                            " +
					"				<td id ='cm_uppackage_link' >																" +
					"				<a href='https://upgrade.example/sp/cm/apply/docs/UpgradePack?uuid=" + guid + "&wea_link_keep_freepass=1' target='_blank'>" + (String)docInfo.get("packageNumber") + ".zip</a> &nbsp;提取码："+docPass+"" +
					"				</td>																						" +
					"			</tr>  																						    " +
					"			<tr>																						    " +
					"				<td>升级内容</td><td>"+Util.convertInput2DB((String)docInfo.get("updateContent"))+"</td>	    " +
					"			</tr> 																						    " ;
					if(!"".equals((String)docInfo.get("updateecologyV"))){
						content += "      <tr>																						    " +
								"				<td>升级后ecology版本</td><td>"+(String)docInfo.get("updateecologyV")+"</td>" +
								"			</tr> 																				            ";
					}
					if(!"".equals((String)docInfo.get("updatePVName"))){
						content += "       <tr>																						    " +
								"				<td>升级后ecology补丁版本</td><td>"+(String)docInfo.get("updatePVName")+"</td>  	" +
								"			</tr> 																												    ";
					}
					content += 
					"        <tr>																				            " +
					"			<td>升级包制作人</td><td>"+(String)docInfo.get("personName")+"</td>  		" +
					"			</tr> 																						    " +
					"		    <tr>																						    " +
					"				<td>联系电话</td><td>"+(String)docInfo.get("phone")+"</td>			        " +
					"			</tr> 																						    " +
					"			<tr>																						    " +
					"				<td>升级操作说明</td><td>"+(String)docInfo.get("remark")+"</td>	        	" +
					"			</tr>                                                                              " +
					"			<tr>                                                                               " +
					"				<td>还原操作步骤</td><td>"+(String)docInfo.get("restored")+"</td>  " +
					"              </tr>                                                                              " +
					"			</tbody> 																		  " +
					"		</table>																  	  " +
					"<script>initFlashVideo();</script>                                              ";
		return content;
	}

	//获取上传文档的扩展名
	public String getFileExt(String file){
		// Returns the text after the last dot: "a.tar.gz" gives "gz". Null, blank, no dot or a
		// trailing dot give "".
		if(file==null||file.trim().equals(""))
			return "";
		int idx = file.lastIndexOf(".");
		if(idx == -1)
			return "";
		if(idx + 1>=file.length()) {
			return "";
		}else{
			return file.substring(idx+1);
		}
	}

	/**
	 * Logs the exception at error level only; nothing is rethrown.
	 */
	public void writeLog(Exception e) {
		log.error("{}", e);
	}

	/**
	 * 替换字符串里的颜色值（当前原样返回）
	 * @return
	 */
	public String replaceColor(String str){
		return str;

	}

	/**
	 * Each component is masked to its low 8 bits and written as upper-case hex, e.g. (255, 0, 16)
	 * gives "#FF0010".
	 */
	public String toHex(int r, int g, int b) {
		return "#" + toBrowserHexValue(r) + toBrowserHexValue(g)
				+ toBrowserHexValue(b);
	}


	private String toBrowserHexValue(int number) {
		StringBuilder builder = new StringBuilder(
				Integer.toHexString(number & 0xff));
		while (builder.length() < 2) {
			builder.append("0");
		}
		return builder.toString().toUpperCase();
	}


	/**
	 * Turns each map entry into a form field, converting the value to text with
	 * StringBuffer.append, so a null value is sent as "null".
	 */
	public String sendPost(String url, Map<String,Object> params) throws Exception {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		for(Map.Entry<String,Object>entry:params.entrySet()){
			StringBuffer buffer=new StringBuffer();
			buffer.append(entry.getValue());
			BasicNameValuePair nameValue=new BasicNameValuePair(entry.getKey(), buffer.toString());
			nameValuePairs.add(nameValue);
		}
		return httpPost(url, nameValuePairs);
	}


	/**
	 * Posts URL-encoded UTF-8 form data with a two-hour socket timeout. A 200 reply returns the
	 * body lines joined without line breaks, and any other status returns "". A socket timeout
	 * returns "408", and any other I/O error is logged and returns "fail". triggerPackage relies
	 * on these markers.
	 */
	public String httpPost(String url, List nameValuePairs) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String result = "";
		HttpPost method = new HttpPost(url);
		try {
			if (null != nameValuePairs) {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				method.setEntity(entity);
			}
			httpClient.getParams().setParameter("http.socket.timeout", 7200000);
			 HttpResponse response = httpClient.execute(method);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity res = response.getEntity();
				long len = res.getContentLength();
				BufferedReader br = new BufferedReader(new InputStreamReader(res.getContent(), "UTF-8"));
				String temp = "";
				while ((temp = br.readLine()) != null) {
					result += temp;
				}
			}
		} catch (IOException e) {
			if (e instanceof SocketTimeoutException) {
				result = "408";
			} else {
				writeLog(e);
				result = "fail";
			}
		}
		return result;
	}

	/**
	 * Static HTML operating notes. For a non-blank server name that does not start with the server
	 * word used in the notes (checked without regard to case), the part of the name before its
	 * first digit replaces every occurrence of that word, again ignoring case. Example: "Abc9"
	 * puts "Abc" in its place.
	 */
	public static String getRemark(String asVersionName){
		String remark = "";
		remark += "<p>";
		remark += "<b><font color=\"#ff0000\">所有升级包建议先在测试系统上升级验证通过再升级正式系统(升级前请做好数据库和应用备份)。</font></b>";
		remark += "<br />";
		remark += "<b><font color=\"#ff0000\"> 1、升级前请进行升级预检，可在内部系统中由客服或项目查看、下载《Ecology升级助手工具》进行升级前预检。</font></b>";
		remark += "<br />";
		remark += "<b><font color=\"#ff0000\"> 2、升级后（打包覆盖后）出现异常，可在内部系统中由客服或项目查看、下载《部署补丁包问题汇总》文档先自行排查。也可查看、下载《Ecology升级助手工具》进行升级后（打包覆盖后）异常检测。</font></b>";
		remark += "<br />";
		remark += "<br />";
		remark += "<b>方式一：工具升级（两种工具可升级操作，选择一种即可）</b>";
		remark += "<br />";
		remark += "运维平台--<font color=\"#ff0000\">支持所有类型升级包</font>";
		remark += "<br />";
		remark += "1、部署运维平台，运维平台--升级工具按页面提示一步步操作（推荐使用运维平台升级）；";
		remark += "<br />";
		remark += "2、重启resin服务，登录系统并验证系统功能是否正常";
		remark += "<br />";
		remark += "<br />";
		remark += "后端升级中心（E8是运维中心）--<font color=\"#ff0000\">不支持跨版本升级</font>";
		remark += "<br />";
		remark += "1、使用升级工具升级前，请先进行升级预检，可在内部系统中查看及下载《Ecology升级预检工具》；";
		remark += "<br />";
		remark += "2、在后端升级中心按页面提示一步步操作。";
		remark += "<br />";
		remark += "3、重启resin服务，登录系统并验证系统功能是否正常";
		remark += "<br />";
		remark += "<br />";
		remark += "<b>方式二：手动升级</b>";
		remark += "<br />";
		remark += "1、请在后端升级中心（E8是运维中心）中检查客户已经升级到哪个升级包，<font color=\"#ff0000\">请按顺序依次升级，不能跳包。</font>";
		remark += "<br />";
		remark += "<font color=\"#ff0000\">2、停止resin、emobile、emessage等服务。</font>（一定要先停止）";
		remark += "<br />";
		remark += "3、根据升级包中要覆盖的目录来<font color=\"#ff0000\">备份对应程序</font>（如ecology目录、emobile目录、emessage目录）,同时<font color=\"#ff0000\">备份数据库</font>。（重要！）";
		remark += "<br />";
		remark += "4、解压升级包。如有申请025EMobile完整包请单独部署！";
		remark += "<br />";
		remark += "5、将解压后生成的目录下的ecology、Resin、emobile、emessage等拷贝到weaver目录下，覆盖原来的ecology、Resin、emobile、emessage等目录。（<font color=\"#ff0000\">路径一定要正确，集群环境必须先升级主节点</font>）";
		remark += "<br />";
		remark += "6、启动resin、emobile、emessage等服务。";
		remark += "<br />";
		remark += "7、登录系统（<font color=\"#ff0000\">请先使用管理员登录，确认升级完成）</font>";
		remark += "<br />";
		remark += "8、验证系统功能是否正常。";
		remark += "<br />";
		remark += "</p>";

		// 非resin应用服务器时，将说明中的resin替换为实际应用服务器名称
		if(org.apache.commons.lang.StringUtils.isNotBlank(asVersionName) && !asVersionName.toLowerCase().startsWith("resin")){
			String temp_asVersionName = asVersionName.substring(0, getFirstNum(asVersionName));
			remark = remark.replaceAll("(?i)resin", temp_asVersionName);
		}

		return remark;
	}
	/**
	 * Returns the index of the first ASCII digit, e.g. "ab3c" gives 2. With no digit it returns
	 * the length, so getRemark keeps the whole name; null or empty gives -1.
	 */
	public static int getFirstNum(String s){
		if(s == null || s.length() == 0) return -1;
		for(int i=0; i < s.length() ; i++)
		{
			char c = s.charAt(i);
			if(c >= '0' && c <= '9')
				return i;
		}
		return s.length();
	}

	/**
	 * Name lookups by id. getPVName is the one the patch comparisons in doUpdate and the text
	 * range in getEmergencyPackage depend on.
	 */
	public String getSVName(String sysversionId){
		String sysversionName = sysVersionCominfo.getName(sysversionId);
		return sysversionName;
	}

	public String getPVName(String patchVersionId){
		String patchVersionName = patchVersionCominfo.getName(patchVersionId);
		return  patchVersionName;
	}

	public String getAsVersionName(String asVersionId){
		String asVersionName = asVersionCominfo.getName(asVersionId);
		return asVersionName;
	}

	public String getJDKVersionName(String jdkVersionId){
		return jdkVersionCominfo.getName(jdkVersionId);
	}
	public String getDbVersionName(String dbVersionId){
		String dbVersionName = dbVersionCominfo.getName(dbVersionId);
		return dbVersionName;
	}

	public String getPVDesc(String patchVersionId){
		return patchVersionCominfo.getDesc(patchVersionId);
	}

	/**
	 * 设置文档目录信息
	 */
	public void setDocDirInfo(Map docInfo) {
		//主目录
		String mainId = Util.null2String(CEUpdateProp.get("mainId"));
		// Reads the document folder ids mainId, subId and secId from CEUpdateProp and passes them
		// to the packager through docInfo.
		String subId = Util.null2String(CEUpdateProp.get("subId"));
		String secId = Util.null2String(CEUpdateProp.get("secId"));
		docInfo.put("mainId", mainId);
		docInfo.put("subId", subId);
		docInfo.put("secId", secId);
	}

	/**
	 * 保存(生成)客户升级
	 * @param autoUpdateVO
	 */
	public boolean saveCustomerUpdateOperate(AutoUpdateVO autoUpdateVO, SimpleEmployee user) {
		// Inserts the operation row from the VO with status "1", the upgrade-record request id (0
		// when none was created) and the document id. The update content goes through
		// convertInput2DB, and the remark is SQL-escaped.
		boolean res = true;
		try {
			String customerId = autoUpdateVO.getCustomerId(); //客户id
			String pmId = autoUpdateVO.getPmId();
			String service = autoUpdateVO.getService();
			String currentPV = autoUpdateVO.getCurrentPV();
			String currentSV = autoUpdateVO.getCurrentSV();
			String packageNumber = autoUpdateVO.getPackageNumber();
			String updateContent = autoUpdateVO.getUpdateContent();
			String functionIds = autoUpdateVO.getFunctionIds();
			String updateSV = autoUpdateVO.getUpdateSV();
			String updatePV = autoUpdateVO.getUpdatePV();
			String personId = autoUpdateVO.getPersonId();
			String phone = autoUpdateVO.getPhone();
			String productType = autoUpdateVO.getProductType();
			String packageType = autoUpdateVO.getPackageType();
			String qc = autoUpdateVO.getQc();
			String developer = autoUpdateVO.getDeveloper();
			String testerId = autoUpdateVO.getTesterId();
			long requestId = autoUpdateVO.getRequestId();
			String remark = autoUpdateVO.getRemark();
			String isStandard = autoUpdateVO.getIsStandard();
			String isMobile = autoUpdateVO.getIsMobile();
			String updatelog = autoUpdateVO.getUpdatelog();
			String requestFrom = autoUpdateVO.getRequestFrom(); // 请求来源
			long docId = Util.getLongValue(autoUpdateVO.getDocId(), 0); // 文档id

			Long userId = user.getEmployeeId();
			String currentDate = TimeUtil.getCurrentDateString();
			String currentTime = TimeUtil.getOnlyCurrentTimeString();
			//插入客户升级操作记录
			Map<String,String> fieldNameValueMap =new HashMap<>();//传参：为数据库的具体字段名->值的map映射
			String tableName="uf_CE_CustomerUpdateOperate";//传参：为自建应用下对应model的英文表名标识
			String tenantKey4Im=user.getTenantKey4Im();

			fieldNameValueMap.put("customerId1",customerId);
			fieldNameValueMap.put("customerNumber",customerId);
			fieldNameValueMap.put("pmId",pmId);
			fieldNameValueMap.put("service",service);
			fieldNameValueMap.put("currentSV",currentSV);
			fieldNameValueMap.put("currentPV",currentPV);
			fieldNameValueMap.put("packageNumber",packageNumber);
			fieldNameValueMap.put("updateContent", Util.convertInput2DB(updateContent));
			fieldNameValueMap.put("nonstandard",functionIds);
			fieldNameValueMap.put("updateSV",updateSV);
			fieldNameValueMap.put("updatePV",updatePV);
			fieldNameValueMap.put("person",personId);
			fieldNameValueMap.put("phone",phone);
			fieldNameValueMap.put("productType",productType);
			fieldNameValueMap.put("packageType",packageType);
			fieldNameValueMap.put("qc",qc);
			fieldNameValueMap.put("developer",developer);
			fieldNameValueMap.put("tester",testerId);
			fieldNameValueMap.put("requestId", Util.null2String(requestId));
			fieldNameValueMap.put("docId", docId + "");
			fieldNameValueMap.put("status","1");
			fieldNameValueMap.put("lastOperator", userId + "");
			fieldNameValueMap.put("lastDate", currentDate);
			fieldNameValueMap.put("lastTime", currentTime);
			fieldNameValueMap.put("remark",StringEscapeUtils.escapeSql(remark));

			fieldNameValueMap.put("isStandard", isStandard);
			fieldNameValueMap.put("isMobile",isMobile);
			fieldNameValueMap.put("updatelog",updatelog);
			fieldNameValueMap.put("requestFrom",requestFrom);
			
			EBDataChangeResult ebDataChangeResult = cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), tenantKey4Im,fieldNameValueMap,tableName);
			// A failed insert status is only logged, so the method still returns true.
			boolean status = ebDataChangeResult.getStatus();
			if(!status){
				log.error("saveCustomerUpdateOperate error：{}", JSON.toJSONString(ebDataChangeResult));
			}
		} catch (Exception e) {
			log.error("===e:{}", e);
			res = false;
		}
		return res;
	}

	/**
	 * 更新客户升级信息（文档id requestId）
	 * @param autoUpdateVO
	 * @param simpleEmployee
	 */
	public void updateCustomerUpdateOperate(AutoUpdateVO autoUpdateVO, SimpleEmployee simpleEmployee) {
		// Finds the newest operation row (highest id) with this package number, stores its id in
		// the VO, and writes the document and request ids onto it. The operation log is written
		// even when no row was found, with id 0.
		String packageNumber = autoUpdateVO.getPackageNumber();
		String ipAddr = autoUpdateVO.getIpAddr();
		long docId = Util.getLongValue(autoUpdateVO.getDocId());  // 文档id
		long requestId = autoUpdateVO.getRequestId();  // 流程requestId
		long updateId = 0;
		Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne("select max(id) as updateId from uf_CE_CustomerUpdateOperate WHERE packageNumber= ?", new Object[]{packageNumber});
		log.error("query updateId:{}", packageNumber);
		if(MapUtils.isNotEmpty(dataMap)){
			updateId = Util.getLongValue(dataMap.get("updateId") + "");
			autoUpdateVO.setUpdateId(updateId);
		}
		if (updateId > 0) {
			Object[] updateParams = {docId, requestId, updateId};
			cmDataQueryUtil.ebExecute("update uf_CE_CustomerUpdateOperate set docId= ?,requestId= ? where id= ? ", updateParams);
		}
		customerLogUtil.writeOperateLog(simpleEmployee, ipAddr, updateId + "", "1", "1");
	}

	/**
	 * 创建升级记录申请流程
	 * 更新内容：客户/当前系统版本、升级系统版本/当前补丁版本、升级补丁版本，以及升级包制作人
	 * @param autoUpdateVO
	 * @param simpleEmployee
	 * @return
	 */
	public boolean createUpgradeRecordWF(AutoUpdateVO autoUpdateVO, SimpleEmployee simpleEmployee, boolean fromWorkFlow, String isFromCloudStore){
		// Builds the field map for a new upgrade-record workflow from the VO, creates the
		// workflow, and stores the request id in the VO. Returns true only on success. Every
		// failure records the error, through writeError when fromWorkFlow is set and through
		// writeResult otherwise, and then throws.
		log.info("autoUpdateVO:{}", JSON.toJSONString(autoUpdateVO));
		String updateSV = autoUpdateVO.getUpdateSV();
		String updateSVName = autoUpdateVO.getUpdateSVName();
		String updatePVName = autoUpdateVO.getUpdatePVName();
		String currentSV = autoUpdateVO.getCurrentSV();
		String currentSVName = autoUpdateVO.getCurrentSVName();
		String currentPV = autoUpdateVO.getCurrentPV();
		String currentPVName = autoUpdateVO.getCurrentPVName();
		String customerId = autoUpdateVO.getCustomerId();
		String fromRequestId = autoUpdateVO.getFromRequestId();
		String productType = autoUpdateVO.getProductType();
		String packageType = autoUpdateVO.getPackageType();
		String upgradePath = autoUpdateVO.getUpgradePath(); //升级路径
		String pmId = autoUpdateVO.getPmId();
		String personId = autoUpdateVO.getPersonId();
		String tenantKey = autoUpdateVO.getTenantKey(); //租户id
		String qc = autoUpdateVO.getQc();//qc号
		String tester = autoUpdateVO.getTesterId();//测试人
		String kfrId = autoUpdateVO.getDeveloper();//开发人
		String docId = autoUpdateVO.getDocId();  // 文档id
		String updateContent = autoUpdateVO.getUpdateContent();
		String packageNumber = autoUpdateVO.getPackageNumber();
		String signAdvice = autoUpdateVO.getSignAdvice();
		String ipAddr = autoUpdateVO.getIpAddr();
		String recordId = autoUpdateVO.getRecordId(); //客户基本信息id
		String guid = autoUpdateVO.getUuid();
		String currentDate = TimeUtil.getCurrentDateString();


		Map parm = new HashMap();
		if(updateSV.length() > 0 && !updateSV.equals("0")){//版本升级
			if(updatePVName.length() == 0){
				currentPVName = getPVName(currentPV);
			}
			// The target patch name is reduced to its digits, e.g. "v1.2.3" becomes 123. If that
			// number is at or above the threshold and the customer has no formtable_main_942 row,
			// integer1 is set to "1".
			if(updatePVName.length() > 0) {
				long updatePatchVL = 0;
				updatePatchVL = new Long(Util.null2String(updatePVName).replaceAll("[^0-9]", ""));

			   if(updatePatchVL >= 8100180200L){
					Map<String, Object> dataMap = cmDataQueryUtil.workflowQueryOne("SELECT id FROM formtable_main_942 WHERE xgkh = '" + Util.getLongValue(customerId) + "'");
					if(dataMap==null||dataMap.isEmpty()){
						parm.put("integer1", "1");
					}
				}
			}
		}
		String sql = "SELECT leader,csmanager FROM uf_relatehrm WHERE customerId = ?";
		Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
		if(dataMap==null||dataMap.isEmpty()){

		} else {
			String leader = Util.null2String((String) dataMap.get("leader"));
			String csmanager = Util.null2String((String) dataMap.get("csmanager"));
			if(leader.length() > 0){
				// One leading and one trailing comma are removed from each id list, e.g. ",5,6,"
				// becomes "5,6".
				leader = leader.startsWith(",") ? leader.substring(1) : leader;
				leader = leader.endsWith(",") ? leader.substring(0, leader.length() - 1) : leader;
				parm.put("kfzz", leader);
			}
			if(csmanager.length() > 0){
				csmanager = csmanager.startsWith(",") ? csmanager.substring(1) : csmanager;
				csmanager = csmanager.endsWith(",") ? csmanager.substring(0, csmanager.length() - 1) : csmanager;
				parm.put("kfjl", csmanager);
			}
		}
		StringBuffer pmidBuf = new StringBuffer();
		// Each manager id is kept, or replaced by its direct superior when the employee is
		// unavailable. If none remain, the workflow is not created.
		if(!"".equals(pmId)) {
			List pmidlist = Util.TokenizerString(pmId, ",");
			String pid = "";
			for(int i = 0; i < pmidlist.size(); i++) {
				pid = Util.null2String(pmidlist.get(i));
				if(!pid.equals(""))
				{
					SimpleEmployee pmSimpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(pid);
					if(pmSimpleEmployee.getStatus() == UserStatus.unavailable){
						pid = getManagerId(pid, tenantKey);
					}
					pmidBuf.append("," + pid);
				}
			}
		}
		log.info("pmidBuf:{}", pmidBuf);
		if(pmidBuf.toString().length() > 0) {
			pmId = pmidBuf.toString().substring(1);
			autoUpdateVO.setPmId(pmId);

			parm.put("resource1", personId); // 更新人
			parm.put("date_n", currentDate);
			parm.put("xsfs", productType); //销售分支
			parm.put("sjlx", packageType);
			parm.put("desc2", currentSVName);
			parm.put("desc1", updateSVName);
			parm.put("Customer", customerId);

			parm.put("mutiresource", pmId);
			parm.put("desc3", qc);
			parm.put("duorenliziyuan3", tester);
			parm.put("mutiresource8", kfrId);
			parm.put("document", docId + "");
			parm.put("remark", Util.convertInput2DB(updateContent));

			// The managers' direct superiors become the approvers in mutiresource7; managers
			// without a superior are skipped.
			if(!"".equals(pmId)){//更新审批人
				List pmidlist = Util.TokenizerString(pmId, ",");
				String pid = "";
				String managerids = "";
				for(int i = 0; i < pmidlist.size(); i++){
					pid = (String)pmidlist.get(i);
					if(!pid.equals("")){
						String manageId = getManagerId(pid, tenantKey);
						if(manageId!= null)
							managerids += "," + manageId;
					}
				}
				if(!managerids.equals("")){
					managerids = managerids.substring(1);
					parm.put("mutiresource7", managerids);
				}
			}

			// The upgrader is found by matching rulestr against prefixes of the upgrade path of
			// length 1, 3, 4 and 5. Example: "ABCDE" gives ",A,", ",ABC,", ",ABCD," and ",ABCDE,".
			// If none match, the rule holding the fallback entry is used.
			if (!upgradePath.equals("")) {
				// 根据升级路径获取升级人员
				String sjry = "";
				String tname = "formtable_main_225";
				StringBuffer usql = new StringBuffer();
				List<Object> usqlParams = new ArrayList<>();
				usql.append("select sjry from " + tname + " where rulestr like ?");
				usqlParams.add("%," + upgradePath.substring(0, 1) + ",%");
				if(upgradePath.length() > 2){
					usql.append(" or rulestr like ?");
					usqlParams.add("%," + upgradePath.substring(0, 3) + ",%");
				}
				if(upgradePath.length() > 3){
					usql.append(" or rulestr like ?");
					usqlParams.add("%," + upgradePath.substring(0, 4) + ",%");
				}
				if(upgradePath.length() > 4){
					usql.append(" or rulestr like ?");
					usqlParams.add("%," + upgradePath.substring(0, 5) + ",%");
				}

				dataMap = cmDataQueryUtil.ebQueryOne(usql.toString(), usqlParams.toArray());
				if(dataMap==null||dataMap.isEmpty()){
					dataMap = cmDataQueryUtil.ebQueryOne("select sjry from "+tname+" where rulestr like '%,其他,%'");
					if(dataMap==null||dataMap.isEmpty()){} else{
						sjry = Util.null2String((String) dataMap.get("sjry"));
					}

				} else{
					sjry = Util.null2String((String) dataMap.get("sjry"));
				}
				parm.put("duorenliziyuan2", sjry);
			}
			
			// Creates the workflow titled with the package number; a non-positive id is treated as
			// failure.
			Long requestId = cmWorkFlowRpcUtil.createWF("100003460000001366", packageNumber, simpleEmployee, parm, signAdvice, ipAddr);
			if(requestId <= 0){
				String msg = "创建流程失败,操作停止.";
				log.info("msg:{}", msg);
				if(fromWorkFlow){
					writeError(fromRequestId, msg, customerId, simpleEmployee, isFromCloudStore);
				} else{
					writeResult(msg, recordId, guid, customerId, simpleEmployee);
				}
				throw new RuntimeException(msg);
			}
			autoUpdateVO.setRequestId(requestId);
			return true;
		} else {
			String msg = "找不到实施人,创建流程失败,操作停止.";
			if(fromWorkFlow){
				writeError(fromRequestId, msg, customerId, simpleEmployee, isFromCloudStore);
			} else{
				writeResult(msg, recordId, guid, customerId, simpleEmployee);
			}
			throw new RuntimeException(msg);
		}
	}


	/**
	 * 保存打包结果 并删除升级包编号占用
	 */
	public void writeResult(String result, String recordId, String uuid, String customerId, SimpleEmployee simpleEmployee){
		// 保存升级结果
		saveUpdateResult(result, recordId, uuid, simpleEmployee);
		//删除升级包编号占用
		deleteCanUpdateRecord(customerId, simpleEmployee);
	}

	/**
	 * 保存升级结果
	 * @param result 失败原因
	 */
	public void saveUpdateResult(String result, String recordId, String uuid, SimpleEmployee simpleEmployee){
		// Delegates with updateId 0, which leaves the updateId column unset.
		saveUpdateResult(result, recordId, uuid, 0, simpleEmployee);
	}

	/**
	 * 保存升级结果
	 * @param result
	 * @param recordId
	 * @param uuid
	 * @param updateId
	 */
	public void saveUpdateResult(String result, String recordId, String uuid, long updateId, SimpleEmployee simpleEmployee){
		//插入客户升级结果记录
		Map<String,String> fieldNameValueMap =new HashMap<>();//传参：为数据库的具体字段名->值的map映射
		String tableName="uf_CE_CustomerUpdateResult";//传参：为自建应用下对应model的英文表名标识
		fieldNameValueMap.put("result",result);
		fieldNameValueMap.put("recordId",recordId);
		fieldNameValueMap.put("uuid",uuid);
		if(updateId > 0){
			fieldNameValueMap.put("updateId",updateId +"");
		}
		String tenantKey4Im=simpleEmployee.getTenantKey4Im();
		Long employeeId = simpleEmployee.getEmployeeId();
		cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey4Im,fieldNameValueMap,tableName);
	}


	public void updateRongyunInfo(String customerId, SimpleEmployee user, JSONObject json){
		// Acts only when the packager's JSON has hasrong or appkey. An existing customer row is
		// updated only when the key or the secret differs. Otherwise a new row is inserted with
		// the reply's dates and fixed form-mode fields, and an insert failure is only logged.
		String hasrong = Util.null2String(json.get("hasrong"));
		String appkey = Util.null2String(json.get("appkey"));
		String appSecret = Util.null2String(json.get("appSecret"));
		String createdate = Util.null2String(json.get("createdate"));
		String createtime = Util.null2String(json.get("createtime"));
		String changedate = Util.null2String(json.get("changedate"));
		if (!hasrong.equals("") || !appkey.equals("")) {
			Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne("SELECT appkey,appSecret FROM uf_ronglog WHERE customerid = ? ", new Object[]{customerId});
			if (MapUtils.isNotEmpty(dataMap)) {
				String key = Util.null2String(dataMap.get("appkey"));
				String secret = Util.null2String(dataMap.get("appSecret"));
				if (!key.equals(appkey) || !secret.equals(appSecret)) {
					Object[] updateParams = {appkey, appSecret, changedate, customerId};
					cmDataQueryUtil.ebExecute("UPDATE uf_ronglog SET appkey = ? ,appSecret = ? ,changedate= ?  WHERE customerid = ? ", updateParams);
				}
			} else {
				Long employeeId = user.getEmployeeId();
				String tenantKey4Im = user.getTenantKey4Im();
				String tableName = "uf_ronglog";
				String formmodeid = "508";
				String modedatacreater = employeeId + "";

				Map<String, String> fieldNameValueMap = new HashMap<>();
				fieldNameValueMap.put("createdate", createdate);
				fieldNameValueMap.put("createtime", createtime);
				fieldNameValueMap.put("appkey", appkey);
				fieldNameValueMap.put("appSecret", appSecret);
				fieldNameValueMap.put("formmodeid", formmodeid); //模块formmodeid
				fieldNameValueMap.put("modedatacreater",  modedatacreater);
				fieldNameValueMap.put("modedatacreatertype",  "0");
				fieldNameValueMap.put("modedatacreatedate", createdate);
				fieldNameValueMap.put("modedatacreatetime", createtime);

				fieldNameValueMap.put("customerid", customerId);
				fieldNameValueMap.put("changedate", changedate);
				try {
					cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey4Im, fieldNameValueMap, tableName);
				} catch (Exception e) {
					log.error("{}", e);
				}
			}
		}
	}

	/**
	 * 创建文档。
	 * @param user
	 * @param docInfo
	 * @param fileid
	 */
	public long createDoc(SimpleEmployee user, Map docInfo, String fileid){
		// Creates the package document and its password. fileid is split on commas into ids, and a
		// new password and the HTML body are generated. The document is created in the package
		// folder with the files, the creator is granted sharing, and the password row is stored
		// with the guid.
		Long employeeId = user.getEmployeeId();
		String tenantKey = user.getTenantKey4Im();
		Long[] fileIdArr = Arrays.stream(fileid.split(",")).map(item -> Util.getLongValue(item)).toArray(Long[]::new);
		List<Long> fileIdList = Arrays.asList(fileIdArr);
		String docName = (String) docInfo.get("docsubject");
		String guid = Util.null2String(docInfo.get("guid"));


		String docPass = geneDocPass();
		String summary = getDocContent(docInfo, guid, docPass);
		log.info("createDoc");
		Document doc = cmDocRpcUtil.createDoc(user, tenantKey, user, CmConstants.upPackageFolderID, docName, summary, fileIdList);
		Long docId = doc.getId();
		log.info("docId:{}", docId);
		List<Long> docIdList = new ArrayList<>();
		docIdList.add(docId);
		List<Long> userIds = new ArrayList<>();
		userIds.add(employeeId);
		log.info("当前用户文档赋权");
		cmDocRpcUtil.addAllShareForModule(docIdList, fileIdList, 1, true, -40, 225, null, null, user.getEmployeeId(), tenantKey);
		// This key is docId, not the packager's docid; doUpdate uses the return value rather than
		// this entry.
		docInfo.put("docId", docId + "");

		insertDocPass(user, Util.null2String(docId), docName, docPass, guid);
		return  docId;
	}

	/**
	 * 根据id  设置基本信息的名称
	 * @param autoUpdateVO
	 */
	public void setBaseInfoName(AutoUpdateVO autoUpdateVO){
		// Resolves version names into the VO. Test customers get fixed labels for the database and
		// application-server names, and these labels then flow into service and getRemark. Any
		// exception is logged and leaves the remaining names unset.
		try {
			String currentSV = autoUpdateVO.getCurrentSV();
			String currentPV = autoUpdateVO.getCurrentPV();
			String updateSV = autoUpdateVO.getUpdateSV();
			String updatePV = autoUpdateVO.getUpdatePV();
			String osVersionId = autoUpdateVO.getOsVersionId();
			String dbVersionId = autoUpdateVO.getDbVersionId();
			String asVersionId = autoUpdateVO.getAsVersionId();
			String jdkVersionId = autoUpdateVO.getJdkVersionId();
			log.info("currentSV:{},currentPV:{},updateSV:{},updatePV:{},osVersionId:{},dbVersionId:{},asVersionId:{},jdkVersionId:{}",
					currentSV, currentPV, updateSV, updatePV, osVersionId, dbVersionId, asVersionId, jdkVersionId);

			String currentSVName = getSVName(currentSV);
			autoUpdateVO.setCurrentSVName(currentSVName);
			String currentPVName = getPVName(currentPV);
			autoUpdateVO.setCurrentPVName(currentPVName);
			String updateSVName  = getSVName(updateSV);
			autoUpdateVO.setUpdateSVName(updateSVName);
			String updatePVName  = getPVName(updatePV);
			autoUpdateVO.setUpdatePVName(updatePVName);
			// 判断当前客户是否是测试客户（如：E8TEST、E9TEST）
			String customerId = autoUpdateVO.getCustomerId();
			long customerIdL = Util.getLongValue(customerId, 0);
			boolean isTestCustomer = isTestCustomer(customerIdL);
			log.info("currentSVName:{},currentPVName:{},updateSVName:{},updatePVName:{}",
					currentSVName, currentPVName, updateSVName, updatePVName);

			if(org.apache.commons.lang.StringUtils.isNotBlank(osVersionId)){
				String osVersionName = oSVersionCominfo.getName(osVersionId);
				autoUpdateVO.setOsVersionName(osVersionName);
			}
			if(org.apache.commons.lang.StringUtils.isNotBlank(dbVersionId)){
				String dbVersionName = isTestCustomer ? "兼容各种数据库类型" : dBVersionCominfo.getName(dbVersionId);
				autoUpdateVO.setDbVersionName(dbVersionName);
			}
			if(org.apache.commons.lang.StringUtils.isNotBlank(asVersionId)){
				String asVersionName = isTestCustomer ? "兼容各种操作系统" : getAsVersionName(asVersionId);
				autoUpdateVO.setAsVersionName(asVersionName);
			}
			if(org.apache.commons.lang.StringUtils.isNotBlank(jdkVersionId)){
				String jdkVersionName = getJDKVersionName(jdkVersionId);
				autoUpdateVO.setJdkVersionName(jdkVersionName);
			}

		} catch (Exception e){
			log.error("设置环境基本信息失败：{}", e);
		}

	}

	/**
	 * True only for the e8test and e9test customer ids.
	 */
	public boolean isTestCustomer(long customerId){
		return customerId == CmConstants.e8test_customerId 
			|| customerId == CmConstants.e9test_customerId;
	}
}
