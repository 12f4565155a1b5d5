/*
 * Supports archiving of expense requests. check verifies a caller's timestamped MD5 signature,
 * getFormData gathers a request's name, main-table fields and invoice ids into a flat string map,
 * and getPdfFieldId asks the workflow to_doc RPC service to render the request as a PDF and
 * returns its file id. Both data methods first confirm the employee exists in the tenant and turn
 * any exception into a generic failure result. check takes no tenant and uses neither injected
 * service.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.acrhives;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.service.FexsArchivesInterfaceService;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.dto.todoc.WfToDocFileParamDto;
import com.zalmevel.workflow.common.dto.todoc.WfToDocFileResultDto;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.core.services.WfcTodocExecResultService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 报销待归档
 *
 */
@Service
public class FexsArchivesInterfaceServiceImpl implements FexsArchivesInterfaceService {

    private static final Logger log = LoggerFactory.getLogger(FexsArchivesInterfaceServiceImpl.class);

    /**
     * 系统员工
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * to_doc接口服务
     */
    @RpcReference(group = "fna", timeout = 60000)
    private WfcTodocExecResultService wfcTodocExecResultService;


    /**
     * 获取表单数据
     */
    @Override
    public WeaResult getFormData(Long requestId, Long employeeId, String tenantKey) {
        // Always replaced by the success result before the normal return; failure paths return new
        // results directly.
        WeaResult weaResult = null;

        // The employee lookup is scoped to the tenant, so an id from another tenant fails here
        // before any database read.
        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        if (employee == null) {
            return WeaResult.fail("当前组织不存在该用户信息");
        }

        // Any exception raised while reading or converting data, including a null requestId at
        // toString, is caught and returned only as a generic query failure with no logging.
        try {
            Map<String, String> data = new HashMap<String, String>();

            //获取请求基本信息
            Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-fna-expense-service", tenantKey);
            String requestName = FexsUtil.getString(requestBaseInfo.get("requestname"));

            // Keys in this map mirror the column names selected below, so adding a column means
            // extending both the select string and the put calls.
            data.put("requestid", requestId.toString());
            data.put("requestname", requestName);

            //主表信息
            String mainTableFiledNames = "a.resourceid,a.departmentid, a.occurdate, a.relatedresource, a.amount, a.realamount, a.debitledgeid, a.debitremark," +
                    "a.description, a.remark";
            Map<String, Object> mainTableData = DatabaseUtil.getBillHrmFinanceByRequestId(requestId, mainTableFiledNames, tenantKey);
            data.put("resourceid", FexsUtil.getString(mainTableData.get("resourceid")));
            data.put("departmentid", FexsUtil.getString(mainTableData.get("departmentid")));
            data.put("occurdate", FexsUtil.getString(mainTableData.get("occurdate")));
            data.put("relatedresource", FexsUtil.getString(mainTableData.get("relatedresource")));
            data.put("amount", FexsUtil.getString(mainTableData.get("amount")));
            data.put("realamount", FexsUtil.getString(mainTableData.get("realamount")));
            data.put("debitledgeid", FexsUtil.getString(mainTableData.get("debitledgeid")));
            data.put("debitremark", FexsUtil.getString(mainTableData.get("debitremark")));
            data.put("description", FexsUtil.getString(mainTableData.get("description")));
            data.put("remark", FexsUtil.getString(mainTableData.get("remark")));

            // Collects one invoice id per detail row, skipping blank values; duplicates are kept.
            List<String> invoiceIdList = new ArrayList<String>();
            //明细表信息
            String detailTableFiledNames = "a.field_1477022998";
            List<Map<String, Object>> detailTableDataList = DatabaseUtil.getBillExpenseDetailByRequestId(requestId, detailTableFiledNames, tenantKey);
            //获取报销发票
            for (Map<String, Object> map : detailTableDataList) {
                String invoiceId = FexsUtil.getString(map.get("field_1477022998"));
                if (StringUtils.isNotBlank(invoiceId)) {
                    invoiceIdList.add(invoiceId);
                }
            }

            // Rows holding 12, blank and 34 give "12,34"; with no rows or all blank values the
            // field is an empty string.
            data.put("field_1477022998", invoiceIdList.stream().collect(Collectors.joining(",")));

            weaResult = WeaResult.success(data);
            return weaResult;
        } catch (Exception e) {
            return WeaResult.fail("数据查询异常");
        }
    }

    /**
     * 获取pdf文件id
     */
    @Override
    public WeaResult getPdfFieldId(Long requestId, Long employeeId, String tenantKey) {
        WeaResult weaResult = null;
        String pdfFieldId = "";

        // Sized for the single pdfFieldId entry.
        Map<String, String> dataMap = new HashMap<String, String>(1);

        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        if (employee == null) {
            return WeaResult.fail("当前组织不存在该用户信息");
        }

        try {
            // The resolved user is passed to the to_doc call as the acting user.
            WeaUser weaUser = OrgUtil.getUser(employeeId);

            //获取工作流id
            String workflowId = DatabaseUtil.getRequestWorkflowId(requestId, "weaver-fna-expense-service", tenantKey);
            if (StringUtils.isBlank(workflowId)) {
                return WeaResult.fail("通过流程标识未获取到工作流id");
            }

            //调用to_doc接口获取文件id
            WfToDocFileParamDto wfToDocFileParamDto = new WfToDocFileParamDto();
            wfToDocFileParamDto.setRequestId(requestId);

            //保留签字痕迹，非签字图片时忽略此参数
            wfToDocFileParamDto.setKeepSign(false);
            // Layout type 0 selects the fixed template; the layoutId set below names which one.
            wfToDocFileParamDto.setLayoutType(0);//固定模板标识；若未传入则使用自定义模板layoutId
            wfToDocFileParamDto.setOfflineHtml(false);//输出离线网页，保留交互
            wfToDocFileParamDto.setOnlineHtml(false);//输出在线网页   若传入offlineHtml则此配置无效
            wfToDocFileParamDto.setPdf(true);//输出pdf图片格式

            //指定输出格式的模版id（工作流表单布局id）
            if (Constants.GY_WORKFLOW_ID.toString().equals(workflowId)) {
                //工程项目支出
                wfToDocFileParamDto.setLayoutId(Constants.GY_ARC_PDF_LAYOUT_ID);
            } else if (Constants.FZ_WORKFLOW_ID.toString().equals(workflowId)) {
                //非工程项目支出
                wfToDocFileParamDto.setLayoutId(Constants.FZ_ARC_PDF_LAYOUT_ID);
            } else {
                //招标类支出
                wfToDocFileParamDto.setLayoutId(Constants.ZB_ARC_PDF_LAYOUT_ID);
            }
            //返回指定节点的转换结果
            wfToDocFileParamDto.setNodeId(Constants.CN_NODE_ID);
            //是否隐藏系统信息区域
            wfToDocFileParamDto.setHideSysArea(true);
            //是否隐藏相关事宜区 。
            wfToDocFileParamDto.setHideRelateMatterArea(true);

            // Remote call whose timeout the field annotation sets to 60000 ms; if it returns null,
            // pdfFieldId stays empty and the method still reports success.
            WfToDocFileResultDto wfToDocFileResultDto = wfcTodocExecResultService.wfToDocFile(wfToDocFileParamDto, weaUser);
            if (wfToDocFileResultDto != null) {
                pdfFieldId = FexsUtil.getString(wfToDocFileResultDto.getPdfFileId());
            }

            // Logs the id even when it is empty, which shows a null conversion result.
            log.info("pdfFieldId=>{}", pdfFieldId);

            dataMap.put("pdfFieldId", pdfFieldId);
            weaResult = WeaResult.success(dataMap);

            return weaResult;
        } catch (Exception e) {
            // Errors from the user lookup, workflow lookup or remote call all end here.
            return WeaResult.fail("pdf生成异常");
        }
    }


    /**
     * 请求校验
     */
    @Override
    public WeaResult check(Long requestId, Long employeeId, Long time, String md5) {
        // Rejects a timestamp more than 60000 ms older than now; a time of now minus 30000 ms
        // passes this step.
        if ((System.currentTimeMillis() - time) > 60000L) {
            return WeaResult.fail("无权限");
        }

        // Rebuilds the signature over requestId, employeeId, time and the shared key joined by
        // ampersands, for example requestId 5, employeeId 7 and time 1000 give "5&7&1000&"
        // followed by the key.
        String currentMd5 = FexsUtil.MD5(requestId + "&" + employeeId + "&" + time + "&" + Constants.FNA_ARCHIVERS_SECRET_KEY);
        // MessageDigest.isEqual compares the bytes without stopping at the first mismatch; the
        // comparison is exact, so the caller's hex case must match what FexsUtil.MD5 produces.
        if (md5 == null || !MessageDigest.isEqual(currentMd5.getBytes(StandardCharsets.UTF_8), md5.getBytes(StandardCharsets.UTF_8))) {
            return WeaResult.fail("无权限");
        }

        // Only reached when both the time window and the signature pass.
        return WeaResult.success(true);
    }


}
