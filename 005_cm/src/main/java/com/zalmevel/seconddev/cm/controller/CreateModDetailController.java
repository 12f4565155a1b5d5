package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能及版本升级流程-新建 主表 子表 创建QC
 */
@RestController
@RequestMapping("/api/secondev/cm/createModDetail")
@WeaPermission(publicPermission = false)
public class CreateModDetailController
{

	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	@Autowired
	private RequestIdUtil requestIdUtil;
	@Autowired
	private HrmCommonRpcUtil hrmCommonRpcUtil;


	@Autowired
	private CMRemotePassportService cmRemotePassportService;

	@Autowired
	private TodoTaskProcess todoTaskProcess;

	@Autowired
	private SysVersionCominfo sysVersionCominfo;

	@Autowired
	private PatchVersionCominfo patchVersionCominfo;

	private final Logger logger = LoggerFactory.getLogger(CreateModDetailController.class);

	@PostMapping("/execute")
	public WeaResult execute(@RequestParam Map<String, Object> params)
	{
		logger.info("params:{}", params);
		Map<String, Object> dataMap = new HashMap<>();
		String requestid = Util.null2String(params.get("requestid"));  //requestid
		String cllx = Util.null2String(params.get("cllx"));  //处理类型
		String sxmk = Util.null2String(params.get("sxmk"));  //sxmk
		String dbry = Util.null2String(params.get("dbry"));  //dbry
		// The data id is resolved before the requestid is checked, so it is looked up even for an
		// empty requestid; it keys both the version query and the detail row.
		String dataId = requestIdUtil.getDataId(requestid);
		try
		{
			// An empty requestid skips all work, and the method returns success with an empty data
			// map.
			if(!requestid.equals(""))
			{
				String fzr = Util.null2String(params.get("kffzr"));  //开发负责人 kffzr
				String csfzr = Util.null2String(params.get("mutiresource6"));  //责任测试人 mutiresource6
				String zqcfzr = "";
				zqcfzr = fzr;
				String status = cllx;

				//判断创建QC的标识
				if(status.equals("0")){
					return null;
				}else if (status.equals("1"))
				{
					//保留传入的负责人
				}else if(status.equals("3")){
					//使用固定的开发负责人和测试负责人
					fzr = "7011430422119894579";
					csfzr = "6491435402861568961";
				}

				// Whatever cllx was, the task is created with status "70", sent as stts.
				status = "70";
				String resource_n = Util.null2String(params.get("resource_n")); //当前人员id
				logger.error("resource_n:{}",resource_n);
				// The current user's employee record supplies the customer manager name and is
				// also passed to insertTask2; an empty lookup leaves the name null.
				SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(resource_n);
				String customerManagerName = null;
				if(!ObjectUtils.isEmpty(simpleEmployee)){
					customerManagerName = simpleEmployee.getName();
				}

				String customerId = Util.null2String(params.get("customer")); //客户id
				logger.error("customerId:{}",customerId);
				//  标题
				String summary = Util.null2String(params.get("requestname"));  //生成标题为流程填写标题
				logger.error("requestname:{}",summary);
				// textvalue1 arrives URL-encoded and is decoded as UTF-8 before
				// Util.convertInput2DB; a malformed escape throws and ends in the catch block
				// below.
				String description = Util.convertInput2DB(URLDecoder.decode(Util.null2String(params.get("textvalue1")), "utf-8"));
				String planFinishDate = Util.null2String(params.get("date1"));
				String devDifficult = "0";
				String testUsername ="";
				String devUsername = "";
				String latestFinishDate = Util.null2String(params.get("data1"));;
				//根据表单数据id查询版本信息
				String sql = "SELECT t.sysversion,t.patchversion,t.sysversion2,t.patchversion2 FROM fto_94  t WHERE t.id = ?";
				// Only one row is read; with no row, every version name and the patch id stay
				// empty strings.
				Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
				String currentSVName = "";
				String currentPVName = "";
				String currentPatchversionId ="";
				String currentSVName2 = "";
				String currentPVName2 = "";
				if (map != null)
				{
					//系统版本1
					currentSVName = sysVersionCominfo.getName(Util.null2String(map.get("sysversion")));
					//补丁包版本
					currentPatchversionId = Util.null2String(map.get("patchversion"));
					currentPVName = patchVersionCominfo.getName(currentPatchversionId);
					//系统版本2
					currentSVName2 = sysVersionCominfo.getName(Util.null2String(map.get("sysversion2")));
					//补丁包2
					currentPVName2 = patchVersionCominfo.getName(Util.null2String(map.get("patchversion2")));
				}
				String updateTypeName = Util.null2String(params.get("updatetype"));  //升级类型
				logger.error("BG_USER_03:{}",updateTypeName);
				// updatetype picks the task title: "1" and "3" keep requestname, "2" builds a
				// patch upgrade title from system version 1, patch 1 and patch 2, "0" builds a
				// version upgrade title from system version 1, system version 2 and patch 2, and
				// any other value keeps requestname.
				if (updateTypeName.equals("1") || updateTypeName.equals("3"))
				{

					updateTypeName = "客户需求开发";
				}
				else if (updateTypeName.equals("2"))
				{
					//客户补丁包升级
					updateTypeName = "客户补丁包升级";
					//自动生成标题：E9 xxx 补丁包 xxx 升级至 xxxx
					summary = "E" + currentSVName + "补丁：" + currentPVName + "升级至" + currentPVName2;
				}
				else if(updateTypeName.equals("0")){
					//客户版本升级
					updateTypeName = "客户版本升级";
					//自动生成标题：版本升级：xxx 升级至  xxx+xxx
					summary = "版本升级：" + currentSVName + "升级至" + currentSVName2 + "+"+currentPVName2;
				}
				String discoverName = "客户发现";
				String detectionDate = TimeUtil.getCurrentTimeString();
				String sysModule = "76";
				String priority = "3";
				String dev_property = "90";
				String discover_type = "10";
				String bugIdText = "";
				// Names come from the resolved owner ids; when a lookup yields an empty string a
				// fixed placeholder name is used instead, so neither name is sent empty.
				devUsername = Util.null2String(hrmCommonRpcUtil.getHrmEmployeeName(Util.getLongValue(fzr)));
				testUsername = Util.null2String(hrmCommonRpcUtil.getHrmEmployeeName(Util.getLongValue(csfzr)));
				if("".equals(devUsername)){
					devUsername = "张三";
				}
				if("".equals(testUsername)){
					testUsername = "李四";
				}
				//系统版本映射关系 处理 系统版本要求都是>= 7的主要分支
				String rel_version = ""; //只映射主要版本 7.0 8.0 9.0 10.0 即可
				// Only the part before the first dot is kept, and only from 7 upward: a name like
				// "9.2.1" gives 9 and rel_version "9.0", while "6.5" leaves rel_version empty, as
				// does a name with no dot.
				if(currentSVName!=null && currentSVName.indexOf(".")>-1){
					int sysversionNum = Util.getIntValue(currentSVName.substring(0,currentSVName.indexOf(".")));
					if(sysversionNum>=7){
						rel_version = sysversionNum + ".0";
					}
				}
				Map<String, Object> json = new HashMap<>();
				json.put("stts", status); //状态
				json.put("title", summary);
				json.put("description", description);
				json.put("create_time", detectionDate);
				json.put("dev_userids", fzr);
				json.put("dev_usernames", devUsername);
				json.put("test_userids", csfzr);
				logger.error("dev_userids:{},test_userids:{}",fzr,csfzr);
				json.put("test_usernames", testUsername);
				json.put("priority",priority); //优先级
				json.put("sys_module", sysModule); //模块
				json.put("dev_property", dev_property); //开发缺陷
				json.put("rel_customer",customerId); //相关客户id
				json.put("dev_difficult",devDifficult); //开发难度
				json.put("discover_type",discover_type); //发现阶段
				json.put("dev_plan_finish_date",planFinishDate);
				json.put("test_plan_finish_date",planFinishDate);
				json.put("create_userid",resource_n);  //当前人员id
				json.put("dev_latest_finish_date",latestFinishDate);
				json.put("rel_process",requestid);  //关联流程
				json.put("istesting","3");  //是否测试内容
				json.put("rel_customer_manager_id",resource_n);  //客户经理id
				json.put("rel_customer_manager_name",customerManagerName);  //客户经理名称
				json.put("rel_version",rel_version);  //系统版本
				json.put("kb_version",currentPatchversionId);  //补丁包版本

				// Both owner ids must be non-blank before the task is created; with cllx "3" they
				// are the fixed ids and always pass.
				if(!StringUtils.isNotBlank(fzr) || !StringUtils.isNotBlank(csfzr))
				{
					throw new RuntimeException("功能及版本升级流程创建QC失败；没有requestid");
				}
				Map<String, Object> result = todoTaskProcess.insertTask2(json,simpleEmployee);
				logger.error("cmresult:{}", JSON.toJSONString(result));
				// tasknumid is the new task's id and becomes the kfqc value of the detail row.
				Long aLong = (Long)result.get("tasknumid"); //关联BUGID
				if(aLong== null){
					throw new RuntimeException("功能及版本升级流程创建QC失败；--api_errormsg:");
				}

				// The id is stored before the positive check, but a non-positive id throws, so a
				// success response only carries a positive id.
				dataMap.put("aLong",aLong);

				if(aLong<=0){
					throw new RuntimeException("功能及版本升级流程创建QC失败；requestiid:"+requestid+"--BG_BUG_ID:"+bugIdText);
				}
				bugIdText = aLong + "";
				logger.error("BG_BUG_ID:{}", bugIdText);

				//创建明细表关联人员明细行
				//日期：
				Date currentDate = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String formattedDate = formatter.format(currentDate);
				// The current time in milliseconds serves as the id of a newly inserted detail
				// row.
				long id = System.currentTimeMillis();
				// 查询子表数据，检查是否已经存在
				sql = "select * from mxtb_94_dt_0 where form_data_id= ? ";
				logger.error("zhangxiangli:{}",sql);
				// The detail row is looked up by form_data_id alone, and whether one is found
				// decides between insert and update.
				Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
				if (map1 == null)
				{
					// 子表数据不存在，则进行新增
					sql = "insert into mxtb_94_dt_0(id,form_data_id,sxmk,xmfzr,csfzr,kfr,kfzfzr,kfqc,DATA_INDEX,TENANT_KEY,CREATE_TIME) values(?,?,?,?,?,?,?,?,?,?,?)";
					logger.error("sql:{}", sql);
					// Values follow the column order: sxmk empty, xmfzr the development owner,
					// csfzr and kfr the test owner, kfzfzr the development owner, kfqc the task
					// id, DATA_INDEX 1, then the tenant key and the formatted current time.
					Object[] updateParams = new Object[]{id, dataId, "", fzr, csfzr, csfzr, fzr, bugIdText, 1, "t7akvdnf84",formattedDate};
					cmDataQueryUtil.workflowExecute(sql, updateParams);
				}
				else
				{
					//子表数据已经存在，进行修改操作
					sql = "update mxtb_94_dt_0 set sxmk= ?,xmfzr= ?,csfzr= ?,kfqc=? where form_data_id = ?"; //需要更新qc id
					logger.error("sql:{}", sql);
					// The update rewrites every row with this form_data_id, clearing sxmk and
					// setting xmfzr, csfzr and kfqc, while kfr and kfzfzr keep their old values.
					cmDataQueryUtil.workflowExecute(sql, new Object[]{"", fzr, csfzr, bugIdText, dataId});
				}
			}
		} catch (Exception e)
		{
			logger.info("e:{}", e);
			// Exceptions thrown on purpose above are wrapped again here, so the caller sees one
			// RuntimeException whose message holds the requestid and the inner message.
			throw new RuntimeException("功能及版本升级流程创建QC失败；requestiid:"+requestid+",errormsg:"+e.getMessage());

		}
		return WeaResult.success(dataMap);
	}
}
