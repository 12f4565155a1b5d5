/*
 * Copies a workflow request's main-form fields into an invoice_head record that is keyed by the
 * request id, in answer to a remote call. The tenant, employee and log object id come from params,
 * falling back to the RPC context or a constant. The request's workflow, current node, main table
 * and form row are then looked up through DatabaseUtil. The known fields are picked out of that
 * row and handed to DataUtil.createData as a JSON payload. The result map carries code 0 on
 * success, or -1 when createData returns a non-positive id or a step inside the try block throws.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.util.DataUtil;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("EsbRpc_createInvoiceQysInterface")
public class FexsCreateInvoiceQysInterfaceImpl implements EsbRpcRemoteInterface {
	
	private static final Logger log=LoggerFactory.getLogger(FexsCreateInvoiceQysInterfaceImpl.class);
	
	@Autowired
	private DataSetService dataSetService;
	
	@Autowired
	private HrmCommonEmployeeService hrmCommonEmployeeService;
	

	/**
	 *生成或更新开票表单数据
	 *
	 * 表invoice_head
	*/
	@Override
	public Map<String, Object> execute(Map<String, Object> params) {
		log.info("[FexsCreateInvoiceQysInterfaceImpl]params=>{}", JSONObject.toJSONString(params));
		// requestId has no fallback, unlike the three values below, and it becomes the payload's
		// keyfieldvalue.
		Long requestId= FexsUtil.getLong(params.get("requestId"));
		String tenantKey= FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
		Long employeeId= FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
		// logObjId is passed as the first argument to createData and defaults to
		// Constants.EB_MAKE_INVOICE_LOG_OBJ_ID.
		Long logObjId = FexsUtil.getLong(params.get("logObjId"), Constants.EB_MAKE_INVOICE_LOG_OBJ_ID);

		hrmCommonEmployeeService.getEmployeeById(employeeId,tenantKey);
		
		// These lookups run outside the try block, so an exception from any of them reaches the
		// caller instead of producing the -1 result map.
		Map<String,Object> requestBaseInfo= DatabaseUtil.getRequestBaseEntity(requestId, "weaver-workflow-core-service", tenantKey);
		String workflowId= FexsUtil.getString(requestBaseInfo.get("workflowid"));
		log.info("[FexsCreateInvoice]workflowId:{}", workflowId);
		String currentNodeId = DatabaseUtil.getCurrentNodeId(requestId, "weaver-workflow-core-service", tenantKey);
		log.info("[FexsCreateInvoice]currentNodeId:{}", currentNodeId);

		// The main table name depends on the workflowId read from the request's base info, so it
		// must be fetched after that lookup.
		String mainTableName= DatabaseUtil.getMainTableName("weaver-workflow-core-service",workflowId,tenantKey);
		log.info("[FexsCreateInvoice]mainTableName:{}", mainTableName);
		
		// The keys of this row drive the switch below, and mainTableName is reused there to
		// resolve the pm option.
		Map<String,Object> mainTableData=DatabaseUtil.getFormData("weaver-workflow-core-service",mainTableName,requestId,tenantKey);
		log.info("[FexsCreateInvoice]mainTableData:{}", JSONObject.toJSONString(mainTableData));
		
		
		String create_invoice_sqbh = "sqbh";//申请编号
		String create_invoice_sqrq = "sqrq";//申请日期
		String create_invoice_khmc = "khmc";//客户名称
		String create_invoice_khsh = "khsh";//客户税号
		String create_invoice_khdz = "khdz";//客户地址
		String create_invoice_khh = "khh";//客户银行账号
		String create_invoice_bz = "bz";//币种
		String create_invoice_pm = "pm";//票面
		String create_invoice_sl = "sl";//税率
		String create_invoice_je = "je";//票面金额
		String create_invoice_hth = "hth";//合同号
		String create_invoice_kprq = "kprq";//开票日期
		String create_invoice_bbh = "bbh";//版本号
		String create_invoice_fplx = "fplx";//发票类型
		String create_invoice_sqr = "sqr";//申请人
		String create_invoice_sfyht = "sfyht";//是否有合同
		String create_invoice_cplx = "cplx";//产品类型
		String create_invoice_ssgs = "ssgs";//所属公司
		String create_invoice_htlx = "htlx";//合同类型

		try{
			//获取字段值
			String sqbh = "";
			String sqrq = "";
			String khmc = "";
			String khsh = "";
			String khdz = "";
			String khh = "";
			String bz = "";
			String pm = "";
			String sl = "";
			String je = "";
			String hth = "";
			String kprq = "";
			String bbh = "";
			String fplx = "";
			String sqr = "";
			String sfyht = "";
			String cplx = "";
			String ssgs = "";
			String htlx = "";


				// Looping over the row's keys means only columns that are present get read, and
				// any key not named in a case is ignored.
				for (String key: mainTableData.keySet()) {
					switch (key) {
						case "sqbh":
							sqbh = FexsUtil.getString(mainTableData.get("sqbh"));
							break;
						case "sqrq":
							sqrq = FexsUtil.getString(mainTableData.get("sqrq"));
							break;
						case "khmc":
							khmc = FexsUtil.getString(mainTableData.get("khmc"));
							break;
						case "khsh":
							khsh = FexsUtil.getString(mainTableData.get("khsh"));
							break;
						case "khdz":
							khdz = FexsUtil.getString(mainTableData.get("khdz"));
							break;
						case "khh":
							khh = FexsUtil.getString(mainTableData.get("khh"));
							break;
						case "bz":
							bz = FexsUtil.getString(mainTableData.get("bz"));
							break;
						case "pm":
							// pm is translated through getFieldOptionValue for the pm field of the
							// main table, and only when the raw value is non-blank, so a blank pm
							// stays empty.
							if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("pm")))) {
								pm = DatabaseUtil.getFieldOptionValue("weaver-workflow-core-service", mainTableName, "pm", FexsUtil.getString(mainTableData.get("pm")), true, tenantKey);
							}
							break;
						case "sl":
							sl = FexsUtil.getString(mainTableData.get("sl"));
							break;
						case "je":
							je = FexsUtil.getString(mainTableData.get("je"));
							break;
						case "hth":
							hth = FexsUtil.getString(mainTableData.get("hth"));
							break;
						case "kprq":
							kprq = FexsUtil.getString(mainTableData.get("kprq"));
							break;
						case "bbh":
							// From here on, whitespace-only values are skipped and stay empty
							// instead of being copied as-is like the earlier fields.
							if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("bbh")))) {
							bbh = FexsUtil.getString(mainTableData.get("bbh"));
							}
							break;
						case "fplx":
							if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("fplx")))) {
							fplx = FexsUtil.getString(mainTableData.get("fplx"));
							}
							break;
						case "sfyht":
							if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("sfyht")))) {
							sfyht = FexsUtil.getString(mainTableData.get("sfyht"));
							}
							break;
						case "cplx":
							if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("cplx")))) {
							cplx = FexsUtil.getString(mainTableData.get("cplx"));
							}
							break;
						case "ssgs":
							if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("ssgs")))) {
							ssgs = FexsUtil.getString(mainTableData.get("ssgs"));
							}
							break;
						case "htlx":
							if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("htlx")))) {
								htlx = FexsUtil.getString(mainTableData.get("htlx"));
							}
							break;
					}
				}

			// The first four keys tell createData the operation, the target table invoice_head,
			// and that the requestid column holds this request's id.
			org.json.JSONObject json = new org.json.JSONObject();
			json.put("operation", "createData");
			json.put("tablename", "invoice_head");
			json.put("keyfieldname", "requestid");
			json.put("keyfieldvalue", requestId.toString());

			//写入字段值
			json.put("sqbh",sqbh);
			json.put("sqrq",sqrq);
			json.put("khmc",khmc);
			json.put("khsh",khsh);
			json.put("khdz",khdz);
			json.put("khh",khh);
			json.put("bz",bz);
			json.put("pm",pm);
			json.put("sl",sl);
			json.put("je",je);
			json.put("hth",hth);
			json.put("kprq",kprq);
			json.put("bbh",bbh);
			json.put("fplx",fplx);
			json.put("sfyht",sfyht);
			json.put("cplx",cplx);
			// workflowid and currentnodeid come from the lookups above, not from the form row.
			json.put("workflowid",workflowId);
			json.put("currentnodeid",currentNodeId);
			json.put("ssgs", ssgs);
			json.put("htlx", htlx);

			log.info("开票报文=>{}", JSON.toJSONString(json));
			DataUtil du = new DataUtil();
			// createData also receives the request id as a string, the tenant, the employee and
			// the caller's original params.
			int dataid = du.createData(logObjId, FexsUtil.getString(requestId), tenantKey, employeeId, json, params);
			// A non-positive id is logged and returned as code -1.
			if (dataid <= 0) {
				log.info("qys生成或更新开票数据失败！requestid:{}", requestId);
				return FexsUtil.putReturnMap(-1, "生成或更新开票数据失败");
			}

		}catch(Exception e){
			// The exception is logged with its stack trace, but the caller gets the same -1
			// message as for a non-positive id.
			log.error("qys生成或更新开票数据失败",e);
			return FexsUtil.putReturnMap(-1, "生成或更新开票数据失败");
		}
		// This is reached only when createData returned a positive id.
		return FexsUtil.putReturnMap(0, "success");
	}

}
