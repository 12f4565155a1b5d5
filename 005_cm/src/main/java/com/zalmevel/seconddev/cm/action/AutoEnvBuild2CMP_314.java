/*
 * ESB RPC endpoint that prepares and starts an environment build for a customer workflow request,
 * then completes the request in the background once the build reports an address. applyEnvBuild
 * reads khmc, ecology, emobile and djlx from formtable_main_61. It looks up the customer's
 * registered database version and writes sjkbb, yhm and possibly emobile back to the form. Unless
 * only emobile is set, it requests a build, stores the deployId and starts a thread running
 * handleBuildResult. That thread polls for the build's IP, writes it to sysPathId and submits the
 * request.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CusEnvBuildUtil;
import com.zalmevel.seconddev.cm.util.CustomerEnvUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_autoEnvBuild2CMP_314")
public class AutoEnvBuild2CMP_314 implements EsbRpcRemoteInterface{

    @Autowired
    private DBVersionCominfo dBVersionCominfo;
    @Autowired
    private CusEnvBuildUtil cusEnvBuildUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;
    private static final Logger log = LoggerFactory.getLogger(AutoEnvBuild2CMP_314.class);
    @Autowired
    private CustomerEnvUtil customerEnvUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CmWorkFlowRpcUtil cmWorkFlowRpcUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("接受的参数信息 => {}", JSON.toJSONString(params));

        HashMap<String, Object> res = new HashMap<>();
        // status starts as true and is switched to false only in the catch block. The reply is
        // sent before the background polling ends, so it says nothing about the outcome of the
        // build.
        res.put("status", true);
        try {
            // The keys here are camel case (requestId, userId), unlike the lowercase requestid and
            // userid read by AssignJenkisBuilderAciton.
            String requestid = Util.null2String(params.get("requestId"));
            String workflowId = Util.null2String(params.get("workflowId"));
            String userId = Util.null2String(params.get("userId"));

            applyEnvBuild(requestid, workflowId, userId);

        } catch (Exception e) {
            log.error("===e:{}", e);
            res.put("status", false);
            res.put("message", e.getMessage());
            return res;
        }

        res.put("message", "SUCCESS");
        return res;
    }

    /**
     * Throws when the customer has no registration, so execute can report the message. The form
     * update runs before the build request, so if the build request fails, sjkbb and yhm have
     * already been written.
     */
    public void applyEnvBuild(String requestid,String workflowId,String userId) throws Exception{

        String tableName = "formtable_main_61";
        String customerId = "";
        String hasEcology = "";
        String hasEmobile = "";
        String djlx = "";

        String dataId = requestIdUtil.getDataId(requestid);
        String queryWorkflowInfoSql = "select khmc,ecology,emobile,djlx from " + tableName + " where id = ? ";
        Object[] queryParams1 = {dataId};
        Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(queryWorkflowInfoSql, queryParams1);
        // The fields stay empty strings when no form row is found.
        if (rowMap != null) {
            customerId = Util.null2String(rowMap.get("khmc"));
            hasEcology = Util.null2String(rowMap.get("ecology"));
            hasEmobile = Util.null2String(rowMap.get("emobile"));
            djlx = Util.null2String(rowMap.get("djlx"));
        }

        String dbVersionName = "";
        Long sysVersionId = null;
        //查询当前客户备案的数据库版本，并更新当前流程的数据库版本、数据库用户名
        String queryDbInfoSql = " SELECT  t.dbversionid1 FROM  uf_CE_CustomerSystemRecord t  WHERE   t.customerid1 = ? AND ( t.deleted1 = 0   OR t.deleted1 IS NULL) and t.is_delete= 0";
        Object[] queryParams = {customerId};
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(queryDbInfoSql, queryParams);
        if (map != null) {
            // The same dbversionid1 is kept as a number for the version comparisons below and as a
            // string for the name lookup in DBVersionCominfo.
            sysVersionId = Util.getLongValue(map.get("dbversionid1") + "");
            String dbVersionId = Util.null2String(map.get("dbversionid1"));
            dbVersionName = dBVersionCominfo.getName(dbVersionId);
            String yhm = "";
            // yhm depends only on the version name: a name starting with "sql" in any case, such
            // as "SQLServer2012", gives "sa", and any other name, such as "Oracle", gives
            // "ecology".
            if (dbVersionName.toLowerCase().startsWith("sql")) {
                yhm = "sa";
            } else {
                yhm = "ecology";
            }
            // The SET list is built in pieces, and the WHERE clause is appended last, so the
            // optional emobile fragment sits between the fixed columns and the condition.
            String updateDbInfoSql = "update " + tableName + " set sjkbb= ?, yhm= ?";
            // For versions in the range 1 to sysVersionId_E8 where emobile is not 1, emobile is
            // set to 1 when ecology is 1. For sysVersionId_E9 with emobile 1, emobile is reset to
            // 0. In every other case emobile is left unchanged.
            if(sysVersionId > 0L && sysVersionId <= CmConstants.sysVersionId_E8 && !"1".equals(hasEmobile)){
                if("1".equals(hasEcology)){
                    updateDbInfoSql += ",emobile =1 ";
                }
            }else if(sysVersionId == CmConstants.sysVersionId_E9 && "1".equals(hasEmobile)){
                updateDbInfoSql += ",emobile =0 ";
            }

            updateDbInfoSql += " where id = ?";
            // The parameters follow the placeholders: the version name, then yhm, then the form
            // row id.
            cmDataQueryUtil.workflowExecute(updateDbInfoSql, new Object[]{dbVersionName, yhm, dataId});
        } else {
            // Without a registration nothing is written or built, and this message reaches the
            // caller through execute's catch block.
            throw new RuntimeException("当前客户没有备案,请重新选择客户!（注意是否含同名客户）。");
        }

        //只有Emobile没有Ecology的客户不需要构建
        if("1".equals(hasEmobile) && !"1".equals(hasEcology)){

        }else{

            // The customer details for the build come from CustomerEnvUtil under the envBuild key,
            // and djlx is added as buildType before the request is sent.
            Map<String,Object> params = customerEnvUtil.getCusInfo(customerId,"envBuild");
            params.put("buildType", djlx);
            // The deployment id returned here is saved on the form row and is also the key the
            // polling thread uses to query the build.
            String deployId = cusEnvBuildUtil.applyEnvBuild(params);

            String updateDeployIdSql = "update "+tableName+" set deployId= ? where id = ? ";
            cmDataQueryUtil.workflowExecute(updateDeployIdSql, new Object[]{deployId,dataId});

            // The polling runs on a new thread so execute can reply at once; nothing waits for
            // this thread or collects its outcome.
            new Thread(() ->  handleBuildResult(deployId,userId,dataId,requestid)).start();
        }

    }

    /**
     * Waits five minutes, then asks for the build result up to five times, five minutes apart, and
     * stops at the first reply with a non-blank ipAddress. In the worst case this takes 5 + 5 × 5
     * = 30 minutes, because a sleep also follows the fifth failed try.
     */
    private void handleBuildResult(String deployId,String userid,String dataId,String requestid) {
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);

        int sleepTime = 5 * 60 * 1000;
        int tryTimeLimit = 5;
        int interval = 5 * 60 * 1000;

        boolean isSuccess = false;
        try {
            Thread.sleep(sleepTime);
            String from = "workflow";

            String fwqip = "";

            int counter = 0;
            while (counter < tryTimeLimit) {
                counter++;
                try {
                    // An error within one attempt, including an unparseable reply or a missing
                    // ipAddress key, is printed and counts as a failed try.
                    String result = cusEnvBuildUtil.getBuildResultByDeployId(deployId,from,user);
                    JSONObject resultJson = new JSONObject(result);
                    fwqip = Util.null2String(resultJson.get("ipAddress"));
                    if(StringUtils.isNotBlank(fwqip)){
                        isSuccess = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Thread.sleep(interval);
            }

            // After five failed tries the thread ends without touching the form or the request.
            if(isSuccess){
                String updateSql = "UPDATE formtable_main_61 SET sysPathId = ? where id = ? ";
                // The address from the build result is stored in sysPathId before the request is
                // submitted.
                cmDataQueryUtil.workflowExecute(updateSql, new Object[]{fwqip,dataId});

                // Submits the workflow request as the user who started the action, with a fixed
                // remark.
                cmWorkFlowRpcUtil.submitRequest(requestid,"系统自动提交",user);
            }

        } catch (Exception e) {
            // An interruption, or a failure in the update or the submit, ends the thread; it is
            // only printed and is never reported back to the caller.
            e.printStackTrace();
        }
    }
}
