/*
 * Builds or updates one invoice_head record from the main form of a workflow request, exposed as
 * an ESB RPC bean whose execute method is the entry point. It reads the request's workflow id,
 * current node id, main table name and main form row through DatabaseUtil. It then copies selected
 * columns into local strings, resolving option-type columns to their option values with a further
 * DatabaseUtil lookup, and writes them through DataUtil.createData keyed by requestid. When the
 * caller passes useconcurrentFlag "1" and the form's concurrentFlag resolves to a fixed marker
 * string, it instead flags any existing invoice_head row for the request as deleted and returns
 * without writing the invoice fields. Results are FexsUtil.putReturnMap maps with code 0 for
 * success and -1 for failure.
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
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name EsbRpc_createInvoice; as an EsbRpcRemoteInterface implementation,
 * its execute method receives the ESB call parameters as a map.
 */
@Service("EsbRpc_createInvoice")
public class FexsCreateInvoiceImpl implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(FexsCreateInvoiceImpl.class);
    @Autowired
    private DataSetService dataSetService;
    /**
     * Looks up employees by id within a tenant, both for the caller and for the employee id stored
     * in the form's resource_n column.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Reads the request and its form, then either flags existing invoice data or writes new
     * invoice data. Only the code and message from FexsUtil.putReturnMap come back; the id
     * returned by createData is checked but not passed on.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("[FexsCreateInvoiceImpl]params=>{}", JSONObject.toJSONString(params));
        // requestId keys every lookup below and becomes the invoice_head key value. tenantKey,
        // employeeId and logObjId are each paired with a fallback from TenantRpcContext or
        // Constants for when the caller leaves them out.
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        // useconcurrentFlag has no fallback, and only the exact string "1" enables the
        // concurrent-flag branch after the loop.
        String useconcurrentFlag = FexsUtil.getString(params.get("useconcurrentFlag"));
        Long logObjId = FexsUtil.getLong(params.get("logObjId"), Constants.EB_MAKE_INVOICE_LOG_OBJ_ID);
        hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);

        //获取流程基本信息
        Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-workflow-core-service", tenantKey);
        // These lookups sit outside the try block, so an exception here reaches the caller instead
        // of becoming the -1 result. The order matters: workflowid from the base entity selects
        // the main table, and that table name is needed to read the form row.
        String workflowId = FexsUtil.getString(requestBaseInfo.get("workflowid"));
        log.info("[FexsCreateInvoice]workflowId:{}", workflowId);
        //获取当前节点id
        String currentNodeId = DatabaseUtil.getCurrentNodeId(requestId, "weaver-workflow-core-service", tenantKey);
        log.info("[FexsCreateInvoice]currentNodeId:{}", currentNodeId);
        //获取主表表名
        String mainTableName = DatabaseUtil.getMainTableName("weaver-workflow-core-service", workflowId, tenantKey);
        log.info("[FexsCreateInvoice]mainTableName:{}", mainTableName);
        //获取主表中指定字段值
        Map<String, Object> mainTableData = DatabaseUtil.getFormData("weaver-workflow-core-service", mainTableName, requestId, tenantKey);
        // mainTableData holds one form row keyed by column name; the switch below acts only on the
        // keys it lists.
        log.info("[FexsCreateInvoice]mainTableData:{}", JSONObject.toJSONString(mainTableData));
        //主表字段：申请编号
        String create_invoice_sqbh = "description";
        //主表字段：申请日期
        String create_invoice_sqrq = "begindate";
        //主表字段：客户名称
        String create_invoice_khmc = "desc1";
        //主表字段：客户税号
        String create_invoice_khsh = "sh";
        //主表字段：客户地址
        String create_invoice_khdz = "dzdh";
        //主表字段：客户开户行
        String create_invoice_khh = "khh";
        //主表字段：备注
        String create_invoice_bz = "ddh";
        //主表字段：票面
        String create_invoice_pm = "kpnr";
        //主表字段：数量
        String create_invoice_sl = "desc8";
        //主表字段：金额大写
        String create_invoice_je = "daxiaoxiejine";
        //主表字段：合同号
        String create_invoice_hth = "desc6";
        //主表字段：开票日期
        String create_invoice_kprq = "date1";
        //主表字段：版本号
        String create_invoice_bbh = "ggbb";
        //主表字段：发票类型
        String create_invoice_fplx = "fplx";
        //主表字段：申请人
        String create_invoice_sqr = "resource_n";
        //主表字段：是否有合同
        String create_invoice_sfyht = "sfyht";
        //主表字段：产品类型
        String create_invoice_cplx = "cplx";
        //主表字段：所属公司
        String create_invoice_ssgs = "ssgs";
        //主表字段：合同类型
        String create_invoice_htlx = "yjdz";
		String create_invoice_concurrentFlag = "concurrentFlag";

        // Any exception from here on is logged and turned into the -1 result map. That covers the
        // option lookups, the applicant lookup, the detail query and the writes.
        try {
            // Every field starts as an empty string, so a column absent from mainTableData is
            // written as "".
            String sqbh = "";
            String sqrq = "";
            String khmc = "";
            String khsh = "";
            String khdz = "";
            String khh = "";//客户开户行
            String bz = "";//备注
            String pm = "";//品名
            String sl = "";
            String je = "";
            String hth = "";//合同号
            String kprq = "";
            String bbh = "";//版本号
            String fplx = "";//发票类型
            String sqr = "";//申请人
            String sfyht = "";//是否有合同
            String cplx = "";//产品名称
            String ssgs = "";//所属公司
            String htlx = "";//合同类型
			String concurrentFlag="";
            // Each key is visited once, and each value is fetched by its case label rather than
            // through the loop variable. Keys without a case fall to default and are ignored.
            for (String fieldName : mainTableData.keySet()) {
                switch (fieldName) {
                    //申请编号
                    case "description":
                        sqbh = FexsUtil.getString(mainTableData.get("description"));
                        break;
                    //申请日期
                    case "begindate":
                        sqrq = FexsUtil.getString(mainTableData.get("begindate"));
                        break;
                    //客户名称
                    case "desc1":
                        khmc = FexsUtil.getString(mainTableData.get("desc1"));
                        break;
                    //客户税号
                    case "sh":
                        khsh = FexsUtil.getString(mainTableData.get("sh"));
                        break;
                    //客户地址
                    case "dzdh":
                        khdz = FexsUtil.getString(mainTableData.get("dzdh"));
                        break;
                    //客户开户行
                    case "khh":
                        khh = FexsUtil.getString(mainTableData.get("khh"));
                        break;
                    //备注
                    case "ddh":
                        bz = FexsUtil.getString(mainTableData.get("ddh"));
                        break;
                    //票面
                    case "kpnr":
                        // A blank value skips the lookup and leaves pm as "". A non-blank stored
                        // value is resolved by getFieldOptionValue for the kpnr column of
                        // mainTableName, and the ggbb, fplx, cplx and ssgs cases follow the same
                        // pattern.
                        if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("kpnr")))) {
                            pm = DatabaseUtil.getFieldOptionValue("weaver-workflow-core-service", mainTableName, "kpnr",
                                    FexsUtil.getString(mainTableData.get("kpnr")), true, tenantKey);
                        }
                        break;
                    //数量
                    case "desc8":
                        sl = FexsUtil.getString(mainTableData.get("desc8"));
                        break;
                    //金额大写
                    case "daxiaoxiejine":
                        je = FexsUtil.getString(mainTableData.get("daxiaoxiejine"));
                        break;
                    //合同号
                    case "desc6":
                        hth = FexsUtil.getString(mainTableData.get("desc6"));
                        break;
                    //开票日期
                    case "date1":
                        kprq = FexsUtil.getString(mainTableData.get("date1"));
                        break;
                    //版本号
                    case "ggbb":
                        if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("ggbb")))) {
                            bbh = DatabaseUtil.getFieldOptionValue("weaver-workflow-core-service", mainTableName, "ggbb",
                                    FexsUtil.getString(mainTableData.get("ggbb")), true, tenantKey);
                        }
                        break;
                    //发票类型
                    case "fplx":
                        if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("fplx")))) {
                            fplx = DatabaseUtil.getFieldOptionValue("weaver-workflow-core-service", mainTableName, "fplx",
                                    FexsUtil.getString(mainTableData.get("fplx")), true, tenantKey);
                        }
                        break;
                    //申请人
                    case "resource_n":
                        sqr = FexsUtil.getString(mainTableData.get("resource_n"));
                        break;
                    //是否有合同
                    case "sfyht":
                        sfyht = FexsUtil.getString(mainTableData.get("sfyht"));
                        break;
                    //产品类型
                    case "cplx":
                        if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("cplx")))) {
                            cplx = DatabaseUtil.getFieldOptionValue("weaver-workflow-core-service", mainTableName, "cplx",
                                    FexsUtil.getString(mainTableData.get("cplx")), true, tenantKey);
                        }
                        break;
                    //所属公司
                    case "ssgs":
                        if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("ssgs")))) {
                            ssgs = DatabaseUtil.getFieldOptionValue("weaver-workflow-core-service", mainTableName, "ssgs",
                                    FexsUtil.getString(mainTableData.get("ssgs")), true, tenantKey);
                        }
                        break;
                    //合同类型
                    case "yjdz":
                        // Unlike the option cases above, yjdz is copied as stored, with no option
                        // lookup.
                        if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("yjdz")))) {
							htlx=FexsUtil.getString(mainTableData.get("yjdz"));
                        }
                        break;
					// The row's column names are lower case (DatabaseUtil.getDataSourceList).
					case "concurrentflag":
						// The branch after the loop compares the resolved option value, not the
						// stored one, with its marker string.
						if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("concurrentflag")))) {
                            concurrentFlag = DatabaseUtil.getFieldOptionValue("weaver-workflow-core-service", mainTableName, "concurrentFlag",
                                    FexsUtil.getString(mainTableData.get("concurrentflag")), true, tenantKey);
                        }
                        break;
                    default:
                        break;
                }
            }
            // One DataUtil instance serves both the flagging path and the normal write.
            DataUtil du = new DataUtil();
			// Both conditions must hold: the caller's useconcurrentFlag is exactly "1", and the
			// form's resolved concurrentFlag equals the escaped marker string. Otherwise the
			// normal invoice write runs. This branch always returns, so the invoice fields
			// gathered above are not written on it.
			if("1".equals(useconcurrentFlag) && "\u662f".equals(concurrentFlag))//将已有的开票数据标记为删除
			{
                // A getDetailList query asks for the deleted column of invoice_head rows whose
                // requestid equals this request, with orderby and poolname left empty.
                org.json.JSONObject json = new org.json.JSONObject();
                json.put("operation", "getDetailList");
                json.put("backfields", "deleted");
                json.put("fromsql", "invoice_head");
                json.put("sqlwhere", "requestid=" + requestId);
                json.put("orderby", "");
                json.put("poolname", "");
                String result = du.getDetailList(logObjId, FexsUtil.getString(requestId), tenantKey, employeeId, json,params);
                // An empty result string skips the check and goes straight to the success return.
                if (!"".equals(result)) {
                    org.json.JSONObject results = new org.json.JSONObject(result);
                    JSONArray datalist = results.getJSONArray("datalist");
                    // Only the first row of datalist is examined; with no rows, nothing is
                    // written.
                    if (datalist.length() > 0) {
                        org.json.JSONObject data = datalist.getJSONObject(0);
                        String deleted = FexsUtil.getString(du.getJSONValue(data, "deleted"));
                        // A row whose deleted value is already "1" is left alone. Any other value
                        // leads to a createData call keyed by requestid that sets only deleted to
                        // "1". Example: deleted "0" is rewritten to "1", while deleted "1" causes
                        // no write.
                        if(!deleted.equals("1"))
                        {
                            json = new org.json.JSONObject();
                            json.put("operation", "createData");
                            json.put("tablename", "invoice_head");
                            json.put("keyfieldname", "requestid");
                            json.put("keyfieldvalue", requestId);
                            json.put("deleted", "1");
                            if (du.createData(logObjId, FexsUtil.getString(requestId), tenantKey, employeeId, json, params) <= 0) {
                                return FexsUtil.putReturnMap(-1, "生成或更新开票数据失败");
                            }
                        }
                    }
                }
				// Success is returned when no row was found or the row was already flagged; a
				// flagging write that returned no id is reported as -1.
				return FexsUtil.putReturnMap(0, "success");
			}
			// When sqr holds a stored employee id, that employee's job number is appended to bz
			// after a space. Example: bz "A100" with job number "E01" gives "A100 E01", and an
			// empty bz gives " E01". A non-numeric sqr makes Long.valueOf throw, which the catch
			// turns into -1.
			if(!"".equals(sqr))
			{
				SimpleEmployee applicant = hrmCommonEmployeeService.getEmployeeById(Long.valueOf(sqr), tenantKey);
				bz=bz+" "+ FexsUtil.getString(applicant.getJobNum());
			}
            // The payload names the createData operation and the invoice_head table, and uses
            // requestid as key field with the request id as text. It maps each gathered value to
            // its column, adding workflowid and currentnodeid from the lookups made before the
            // loop.
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("operation", "createData");
            json.put("tablename", "invoice_head");
            json.put("keyfieldname", "requestid");
            json.put("keyfieldvalue", requestId.toString());
            json.put("sqbh", sqbh);
            json.put("sqrq", sqrq);
            json.put("khmc", khmc);
            json.put("khsh", khsh);
            json.put("khdz", khdz);
            json.put("khh", khh);
            json.put("bz", bz);
            json.put("pm", pm);
            json.put("sl", sl);
            json.put("je", je);
            json.put("hth", hth);
            json.put("kprq", kprq);
            json.put("bbh", bbh);
            json.put("fplx", fplx);
            json.put("sfyht", sfyht);
            json.put("cplx", cplx);
            json.put("workflowid", workflowId);
            json.put("currentnodeid", currentNodeId);
            json.put("ssgs", ssgs);
            json.put("htlx", htlx);
            log.info("开票报文=>{}", JSON.toJSONString(json));
            // The keyfieldname and keyfieldvalue in the payload tie this write to the invoice_head
            // row for this request.
            int dataid = du.createData(logObjId, FexsUtil.getString(requestId), tenantKey, employeeId, json, params);
            // A non-positive id is logged and reported to the caller as -1.
            if (dataid <= 0) {
                log.info("[createInvoice]生成或更新开票数据失败！requestid:{}", requestId);
                return FexsUtil.putReturnMap(-1, "生成或更新开票数据失败");
            }
        } catch (Exception e) {
            log.error("[createInvoice]生成或更新开票数据异常", e);
            return FexsUtil.putReturnMap(-1, "生成或更新开票数据失败");
        }
        // Reached only after createData has returned a positive id.
        return FexsUtil.putReturnMap(0, "success");
    }

}
