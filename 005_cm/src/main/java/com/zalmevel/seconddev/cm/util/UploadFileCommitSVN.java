/*
 * Submits a source-code application for a workflow request. It looks up the main form row id,
 * builds a JSON request from the request id, the encoded paths, the customer and the history
 * environment's disk path, and sends it through UploadCommitSVNUtil. The reply, or the exception
 * message, is written to the form table's sqymzt column, with "1" shown as APPLY_SUCCESS, and the
 * raw reply is returned.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 申请源码：把流程里申请的文件路径交给数据系统（UploadCommitSVNUtil 的 deal.jsp），
 * 成功后流程表的申请状态（sqymzt）记为“申请源码成功，正在获取申请源码结果...”，之后由
 * applycodeResult 取结果；失败时记下数据系统的答复。
 */
public class UploadFileCommitSVN {

    private static final Logger logger = LoggerFactory.getLogger(UploadFileCommitSVN.class);

    public static final String APPLY_SUCCESS = "申请源码成功，正在获取申请源码结果...";

    /** 提交成功返回 "1"，否则返回数据系统的答复 */
    public String getFormInfoApplyCode(String requestId, String tableName, String acpaths, String xgkh, String xgqc,
                                       String svnpath, String dealnodetypes, CmDataQueryUtil cmDataQueryUtil,
                                       HisPathUtil hisPathUtil) {
        // Looked up before the try, so the status update below has a row id even when the
        // submission fails.
        String fmId = new EtodoFileOrganizationUtil().getFormTableMain367Id(requestId, cmDataQueryUtil);
        String result;
        try {
            JSONObject params = new JSONObject();
            params.put("operation", "applycode");
            params.put("requestType", "applyCodeData");
            params.put("dirName", requestId + "applycode");
            params.put("requestid", requestId);
            // A null acpaths or svnpath makes URLEncoder throw, which the catch turns into the
            // stored status.
            params.put("paths", URLEncoder.encode(acpaths, "UTF-8"));
            params.put("customerId", xgkh);
            params.put("qc", xgqc);
            params.put("svnpath", URLEncoder.encode(svnpath, "UTF-8"));
            params.put("dealnodetypes", dealnodetypes);
            // An xgkh that is not a number becomes -1 through Util.getLongValue; a null map or a
            // missing DISK_PATH entry gives an empty hisPath.
            Map<String, String> hisPath = hisPathUtil.getHisEnvPathByCustomerId(Util.getLongValue(xgkh));
            params.put("hisPath", hisPath == null ? "" : Util.null2String(hisPath.get(HisPathUtil.DISK_PATH)));
            // trim lets a reply of "1" followed by a newline still count as success.
            result = new UploadCommitSVNUtil().getExecuteResult11(params).trim();
        } catch (Exception e) {
            logger.error("apply code of request {} failed", requestId, e);
            // getMessage may be null, and then null is both stored and returned.
            result = e.getMessage();
        }
        String status = "1".equals(result) ? APPLY_SUCCESS : result;
        // Runs whether or not the submission succeeded, so the row shows the latest outcome.
        cmDataQueryUtil.workflowExecute("update " + tableName + " set sqymzt = ? where id = ?", status, fmId);
        return result;
    }
}
