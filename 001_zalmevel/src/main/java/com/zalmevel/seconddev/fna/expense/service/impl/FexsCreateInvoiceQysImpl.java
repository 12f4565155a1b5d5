/*
 * Builds or updates one invoice_head record from a workflow request's main form, exposed as an ESB
 * RPC bean whose execute method is the entry point. It reads the workflow id, current node id,
 * main table name and form row through DatabaseUtil. It then copies selected columns into local
 * strings, resolving option-type columns to their option values, and writes them with
 * DataUtil.createData keyed by requestid. Compared with the EsbRpc_createInvoice service in this
 * package, it fills khmc from gsmc, hth from fph, bbh from sscpbbh and sqr from sqr, and has no
 * concurrent-flag path. The result is a FexsUtil.putReturnMap map, with code 0 on success and -1
 * on any failure inside the try block.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.util.DataUtil;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as EsbRpc_createInvoiceQYS, so the ESB reaches this variant by a name separate from
 * EsbRpc_createInvoice.
 */
@Service("EsbRpc_createInvoiceQYS")
public class FexsCreateInvoiceQysImpl implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(FexsCreateInvoiceQysImpl.class);
    /**
     * Looks up employees by id within a tenant, both for the caller and for the applicant id read
     * from the form.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Returns only a code and message; the id from createData is checked but not passed back.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("[FexsCreateInvoiceQysImpl]params=>{}", JSONObject.toJSONString(params));
        // requestId keys every lookup and the written row. tenantKey, employeeId and logObjId are
        // each paired with a fallback from TenantRpcContext or Constants. No useconcurrentFlag is
        // read, so every call proceeds to the full invoice write.
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        Long logObjId = FexsUtil.getLong(params.get("logObjId"), Constants.EB_MAKE_INVOICE_LOG_OBJ_ID);
        hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);

        //获取流程基本信息
        Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-workflow-core-service", tenantKey);
        // These lookups run outside the try block, so their exceptions reach the caller rather
        // than becoming the -1 result. workflowid must be read first because it selects the main
        // table, whose name is needed to read the form row.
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
        // mainTableData is one form row keyed by column name.
        log.info("[FexsCreateInvoice]mainTableData:{}", JSONObject.toJSONString(mainTableData));
        //主表字段：申请编号
        String create_invoice_sqbh = "description";
        //主表字段：申请日期
        String create_invoice_sqrq = "begindate";
        //主表字段：客户名称
        String create_invoice_khmc = "gsmc";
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
        String create_invoice_hth = "fph";
        //主表字段：开票日期
        String create_invoice_kprq = "date1";
        //主表字段：版本号
        String create_invoice_bbh = "sscpbbh";
        //主表字段：发票类型
        String create_invoice_fplx = "fplx";
        //主表字段：申请人
        String create_invoice_sqr = "sqr";
        //主表字段：是否有合同
        String create_invoice_sfyht = "sfyht";
        //主表字段：产品类型
        String create_invoice_cplx = "cplx";
        //主表字段：所属公司
        String create_invoice_ssgs = "ssgs";
        //主表字段：合同类型
        String create_invoice_htlx = "yjdz";

        // Any exception from this point is logged and returned as -1. That covers the option
        // lookups, the applicant lookup, payload building and the write.
        try {
            // All fields default to "", so a column missing from the row is written empty.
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
            // Every key is visited once, and each value is fetched by its case label. Keys without
            // a case fall to default and are ignored.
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
                    case "gsmc":
                        khmc = FexsUtil.getString(mainTableData.get("gsmc"));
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
                        // The option columns kpnr, sscpbbh, fplx, cplx and ssgs skip the lookup
                        // when blank. Otherwise each resolves its stored value through
                        // getFieldOptionValue for the same column of mainTableName.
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
                    case "fph":
                        hth = FexsUtil.getString(mainTableData.get("fph"));
                        break;
                    //开票日期
                    case "date1":
                        kprq = FexsUtil.getString(mainTableData.get("date1"));
                        break;
                    //版本号
                    case "sscpbbh":
                        if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("sscpbbh")))) {
                            bbh = DatabaseUtil.getFieldOptionValue("weaver-workflow-core-service", mainTableName, "sscpbbh",
                                    FexsUtil.getString(mainTableData.get("sscpbbh")), true, tenantKey);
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
                    case "sqr":
                        sqr = FexsUtil.getString(mainTableData.get("sqr"));
                        break;
                    //是否有合同
                    case "sfyht":
                        // sfyht is copied as stored only when not blank, otherwise staying ""; it
                        // gets no option lookup.
                        if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("sfyht")))) {
                            sfyht = FexsUtil.getString(mainTableData.get("sfyht"));
                        }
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
                        // yjdz is copied as stored, with no option lookup.
                        if (StringUtils.isNotBlank(FexsUtil.getString(mainTableData.get("yjdz")))) {
							htlx=FexsUtil.getString(mainTableData.get("yjdz"));
                        }
                        break;
                    default:
                        break;
                }
            }
            // When sqr holds an employee id, that employee's job number is appended to bz after a
            // space. Example: bz "A100" with job number "E01" becomes "A100 E01", and an empty bz
            // becomes " E01". A non-numeric sqr makes Long.valueOf throw, ending in the -1 result.
            if(!"".equals(sqr))
			{
				SimpleEmployee applicant = hrmCommonEmployeeService.getEmployeeById(Long.valueOf(sqr), tenantKey);
				bz=bz+" "+ FexsUtil.getString(applicant.getJobNum());
			}
            // The payload sets the createData operation on invoice_head, with requestid as key
            // field and the request id as text. It then maps each gathered value to its column,
            // plus workflowid and currentnodeid from the earlier lookups.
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
            // This is the only DataUtil call on this path; a positive return counts as success.
            DataUtil du = new DataUtil();
            int dataid = du.createData(logObjId, FexsUtil.getString(requestId), tenantKey, employeeId, json, params);
            // A non-positive id is logged together with the full payload and becomes the -1
            // result.
            if (dataid <= 0) {
                log.info("契约锁生成或更新开票数据失败！json:{},requestid:{}", JSONObject.toJSONString(json), requestId);
                return FexsUtil.putReturnMap(-1, "生成或更新开票数据失败");
            }
        } catch (Exception e) {
            log.error("契约锁生成或更新开票数据失败", e);
            return FexsUtil.putReturnMap(-1, "生成或更新开票数据失败");
        }
        // Reached only after createData has returned a positive id.
        return FexsUtil.putReturnMap(0, "success");
    }
}
