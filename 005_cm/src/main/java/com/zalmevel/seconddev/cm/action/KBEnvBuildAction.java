/*
 * Requests a small test environment for a patch (KB) application, then advances the workflow once
 * the build is ready. execute reads the formtable_main_2465 row, resolves version names through
 * the Cominfo lookups, and finds a build template id through CustomerEnvUtil. It submits the build
 * through CusEnvBuildUtil and stores the returned deployId on the row. A background thread then
 * runs handleBuildResult, which polls for the build result, writes the server address and login
 * fields to the same row, and submits the request through WfcRequestOperateRest as the calling
 * user. The response map gets a status key only on failure; on success it is returned empty.
 */
package com.zalmevel.seconddev.cm.action;

import cn.hutool.json.JSONObject;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.base.ASVersionCominfo;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CusEnvBuildUtil;
import com.zalmevel.seconddev.cm.util.CustomerEnvUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 补丁申请流程 KB小环境搭建
 */
@Service("esbRpcRemoteImpl_kBEnvBuildAction")
public class KBEnvBuildAction implements EsbRpcRemoteInterface {

    @Autowired
    private ASVersionCominfo aSVersionCominfo;

    @Autowired
    private DBVersionCominfo dBVersionCominfo;

    @Autowired
    private PatchVersionCominfo patchVersionCominfo;

    @Autowired
    private CustomerEnvUtil customerEnvUtil;

    /**
     * Remote workflow engine service, used only by the polling thread to submit the request once
     * the environment is ready.
     */
    @RpcReference(group = "workflow_engine")
    private WfcRequestOperateRest wfcRequestOperateRest;

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private SysVersionCominfo sysVersionCominfo;

    @Autowired
    private CusEnvBuildUtil cusEnvBuildUtil;

    private static final Logger log = LoggerFactory.getLogger(KBEnvBuildAction.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        // Both params are cast directly to String. The employee lookup sits outside the try, so
        // its failure propagates out of execute instead of giving status false.
        String userid = (String) params.get("userid");
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
        log.info("user:{}", user);
        try {
            String tableName = "formtable_main_2465";
            String sqr = "";
            String sjklx = "";
            String jhsyjzrq = "";
            String sysversion2 = "";
            String patchversion2 = "";
            String requestid = (String) params.get("requestid");
            // Passed unchanged to handleBuildResult, where it is only logged.
            String lcgroupId = "weaver-workflow-report-serviceworkflowreport";
            String dataId = requestIdUtil.getDataId(requestid);
            int nodeId_sp = 25389;
            //查询主表数据
            String sql = "select * from " + tableName + " where id = ? ";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
            String sysVersionName = "";
            String patchVersionName = "";
            String dbVersionName = "";
            String zjj = "";
            String asVersionName = "";
            if (rowMap != null) {
                log.info("devtrace-rowMap:{}", JSON.toJSONString(rowMap));
                sqr = (String) rowMap.get("sqr");
                zjj = (String) rowMap.get("zjj");
                asVersionName = aSVersionCominfo.getName(zjj);

                sysversion2 = (String) rowMap.get("sysversion2");
                sysVersionName = sysVersionCominfo.getName(sysversion2);

                patchversion2 = (String) rowMap.get("patchversion2");
                patchVersionName = patchVersionCominfo.getName(patchversion2);

                // toString is called on the raw column, so a null sjklx throws a
                // NullPointerException and ends in the catch with status false.
                sjklx = rowMap.get("sjklx").toString();
                sjklx = rowMap.get("sjklx").toString();
                dbVersionName = dBVersionCominfo.getName(sjklx);
                log.info("asVersionName:{},sysVersionName:{},patchVersionName:{},dbVersionName:{}", asVersionName,
                        sysVersionName, patchVersionName, dbVersionName);
            }
            //获取搭建模板ID
            String hjdjId = customerEnvUtil.getHjdjId(sysVersionName, sysVersionName, dbVersionName);
            log.info("hjdjId:{}", hjdjId);
            // Without a template the action returns status false and the names it searched for,
            // before any build is requested.
            if (!StringUtils.isNotBlank(hjdjId)) {
                res.put("status", false);
                res.put("message", "找不到搭建模板。（" + sysVersionName + " " + dbVersionName + ")");
                return res;
            }
            //调用搭建请求接口
            Map<String, Object> params1 = new HashMap<>();
            //客户名称写固定的值：KBTEST
            params1.put("customerName", "KBTEST");
            //获取到的搭建模板ID
            params1.put("hjdjId", hjdjId);
            //客户环境标题，格式：KB版本名称_申请人_数据库类型
            params1.put("khhjbh", patchVersionName + "_" + sqr + "_" + sjklx);
            //客户环境详情里环境中的数据库
            params1.put("dbVersion", dbVersionName);
            //系统版本名称（uf_ce_sysversion.name1）
            params1.put("sysVersionName", sysVersionName);
            //KB补丁版本名称（uf_ce_patchversion.name1）
            params1.put("patchVersionName", patchVersionName);
            //AS版本名称
            params1.put("asVersionName", asVersionName);
            // 搭建类型2-集群 1单机
            params1.put("buildType", "1");
            //环境类型 2-Linux部署
            params1.put("hjlx", "2");
            // The returned deployId identifies this build in later result queries; a blank one
            // means the user is asked to resubmit.
            String deployId = cusEnvBuildUtil.applyEnvBuild(params1);
            log.info("deployId：{}", deployId);
            // 执行异步结果查询
            if (StringUtils.isNotBlank(deployId)) {
                //更新deployId到表单
                String updateSql = "UPDATE " + tableName + " SET deployId = ? WHERE id = ? ";
                log.info("updateSql:{}", updateSql);
                // The deployId is stored before the thread starts, so the row keeps it even if
                // polling later fails.
                cmDataQueryUtil.workflowExecute(updateSql, new Object[]{deployId, dataId});
                //起线程轮询搭建结果
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleBuildResult(deployId, requestid, dataId, user, lcgroupId);
                    }
                });
                thread.start();

            } else {
                res.put("status", false);
                res.put("message", "未能返回deployId,请重新尝试提交流程！");
            }


        } catch (Exception e) {
            log.error("===:{}", e);
            res.put("status", false);
            return res;
        }
        return res;
    }


    /**
     * @description: 轮询搭建结果，成功后回写表单并自动提交流程
     * @param deployId
     * @param requestid
     * @param dataId
     * @param user
     * @param lcgroupId
     * @return: void
     */
    private void handleBuildResult(String deployId, String requestid, String dataId, SimpleEmployee user,
                                   String lcgroupId) {
        log.info("deployId:{},requestid:{},dataId:{},user:{},lcgroupId:{}", deployId, requestid, dataId, user,
                lcgroupId);
        //首次查询时间
        int sleepTime = 5 * 60 * 1000;
        //查询次数
        int tryTimeLimit = 5;
        //间隔时间 5分钟
        int interval = 5 * 60 * 1000;
        //成功标识
        boolean isSuccess = false;
        try {
            Thread.sleep(sleepTime);
            String from = "workflow";
            //服务器ip
            String fwqip = "";
            //小环境名称
            String xnjmc = "";
            //小环境账号
            String xnjzh = "test";
            //小环境密码
            String xnjmm = "";
            for (int counter = 0; counter < tryTimeLimit; counter++) {
                try {
                    log.info("devtrace");
                    String result = cusEnvBuildUtil.getBuildResultByDeployId(deployId, from, user);
                    log.info("result:{}", result);
                    // A result that is not valid JSON, or a non-string ipAddress, throws here and
                    // is caught below, so it counts as one failed attempt.
                    JSONObject resultJson = new JSONObject(result);
                    fwqip = (String) resultJson.get("ipAddress");
                    // A non-blank ipAddress is the only success signal; no other field of the
                    // result is checked.
                    if (StringUtils.isNotBlank(fwqip)) {
                        xnjmc = (String) resultJson.get("khhjbh");
                        xnjmm = "<VM_PASSWORD_PREFIX>" + fwqip.replace(".", "");
                        isSuccess = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The pause also follows the final failed attempt, so the thread ends one interval
                // after the last query.
                Thread.sleep(interval);
            }
            // When no attempt succeeds, nothing is written and the request is not submitted;
            // failures are only printed.
            if (isSuccess) {
                String tablename = "formtable_main_2465";
                //更新到流程
                String updateSql = "UPDATE " + tablename + " SET fwqip = ?,xnjmc = ? ,xnjzh = ?,xnjmm = ? where id = ? ";
                log.info("update build result, dataId:{}", dataId);
                cmDataQueryUtil.workflowExecute(updateSql, new Object[]{fwqip, xnjmc, xnjzh, xnjmm, dataId});
                List<String> requestIdList = new ArrayList<>();
                requestIdList.add(requestid + "");
                log.info("requestid:{}", requestid);
                // Submission uses the user resolved in execute and a fixed remark; Util parses
                // requestid to a long.
                wfcRequestOperateRest.submitRequest(Util.getLongValue(requestid), "系统自动提交", user);
            }
        } catch (Exception e) {
            // An interrupted sleep, or a failure of the update or the submit, ends the thread here
            // without retry.
            e.printStackTrace();
        }
    }

}
