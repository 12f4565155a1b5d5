/*
 * Moves requests of one fixed workflow forward at two nodes when called through the ESB. Each node
 * is handled only if its id appears in the comma-separated config value AutoSubmitEnvBuildNodeIds.
 * For the approval node, handleNode_sp takes one request that has a deployId and looks up a
 * scheduler IP through CusEnvBuildUtil. It writes the IP to formtable_main_61, adds an environment
 * card and submits the request. For the build node, handleNode_dj submits one waiting request,
 * pausing before and after. The approval node runs first, and each node has its own try block, so
 * a failure at one still lets the other run.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.action.AutoEnvBuild2CMP_314;
import com.zalmevel.seconddev.cm.action.AutoEnvironmentCard;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.CusEnvBuildUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * CMD开发销帐申请_生产_部署支持_自动提交环境搭建
 */
@Service("esbRpcRemoteImpl_AutoSubmitEnvBuild")
@Deprecated
public class AutoSubmitEnvBuild implements EsbRpcRemoteInterface {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @RpcReference(group = "workflow_engine")
    private WfcRequestOperateRest wfcRequestOperateRest;
    @Autowired
    private CusEnvBuildUtil cusEnvBuildUtil;

    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CMConfigComponent cmConfigUtil;
    @Autowired
    private AutoEnvironmentCard nodeAction;

    private static final Logger log = LoggerFactory.getLogger(AutoSubmitEnvBuild.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        String exceptionType="AutoSubmitEnvBuild";
        try {
            Long workflowid = 832152610896396525L;
            Long nodeid_dj = 832152920310203891L;
            Long nodeid_sp = 832152911535719522L;
            int interval = 5000;//间隔时间(毫秒)
            // A blank or missing value leaves the list empty, so neither node is handled. Split
            // does not trim, so the value "A,B" yields "A" and "B", while "A, B" yields " B",
            // which no longer equals B.
            String nodeIds = cmConfigUtil.getFieldVal("AutoSubmitEnvBuildNodeIds");//自动提交环境搭建放开的节点IDs
            List<String> nodeList = new ArrayList<>();
            if(StringUtils.isNotBlank(nodeIds)){
                nodeList = Arrays.asList(nodeIds.split(","));
            }
            // Concatenating with "" turns the Long into its decimal text so it can be compared
            // against the config strings.
            if(nodeList.contains(nodeid_sp +"")){
                //等待审批转节点
                //描述：开发销帐申请流程等待审批，已完成在执行环境搭建的创单操作补出最终调度机的IP
                try {
                    handleNode_sp(workflowid,nodeid_sp);
                } catch (Exception e) {
                    recordExcepiton(e,exceptionType);
                }
            }
            if(nodeList.contains(nodeid_dj +"")){
                //环境搭建节点
                //描述：自动提交流程
                try {
                    handleNode_dj(workflowid,nodeid_dj,interval);
                } catch (Exception e) {
                    recordExcepiton(e,exceptionType);
                }
            }

        } catch (Exception e) {
            // Only exceptions outside the two per-node blocks arrive here, for example a failure
            // while reading the config value.
            log.error("===e:{}", e);
            recordExcepiton(e, exceptionType);
        }
        return null;
    }

    //描述：环境搭建节点的流程自动提交
    private void handleNode_dj(Long workflowid, Long currentnodeid,int interval) {
        String requestid = "";//流程REQUESTID
        String requestname = "";//流程标题
        String requestlevel = "";//紧急程度
        String remark = "系统自动提交";//提交备注说明

        //获取表单建模数据
        String sql = " SELECT  t1.requestid , " +
                "         t1.currentnodeid , " +
                "         t1.requestname , " +
                "         t1.requestlevel " +
                " FROM    wfp_base t1 " +
                " WHERE   t1.workflowid = ? " +
                "         AND t1.currentnodeid =?"+" limit 10";
        // The SQL ends in limit 10, but only the single row map from workflowQueryOne is used, so
        // one request is submitted per run.
        Map<String, Object> rs = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{workflowid, currentnodeid});
        String buildErrorMessage = "";
        if (!ObjectUtils.isEmpty(rs)) {
            requestid = rs.get("requestid").toString();
            // The cast assumes currentnodeid comes back as a Long. Any other numeric type raises a
            // ClassCastException, which the build-node block in execute catches.
            currentnodeid = (Long)rs.get("currentnodeid");
            requestname = rs.get("requestname").toString();
            requestlevel = rs.get("requestlevel").toString();

            //根据条件决定是否提交流程
            if (StringUtils.isNotBlank(buildErrorMessage)) {
            }

            //流程提交
            if(interval>0){
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The submit acts as whatever user UserContext holds for the running thread, not as a
            // user taken from the request row.
            SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
            wfcRequestOperateRest.submitRequest(Util.getLongValue(requestid),
                    remark, Long.valueOf(Util.getLongValue(String.valueOf(currentUser.getUserId()))));
            if(interval>0){
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds an AutoEnvBuild2CMP_314. It returns the exception message if construction throws,
     * otherwise an empty string.
     */
    private String buildEnv(Long workflowid, String requestid, String userid) {
        String message="";
        try{
            AutoEnvBuild2CMP_314 buildEnvAction = new AutoEnvBuild2CMP_314();
        }catch (Exception e){
            message = e.getMessage();
        }

        return message;
    }

    //描述：等待审批，已完成在执行环境搭建的创单操作补出最终调度机的IP
    private void handleNode_sp(Long workflowid, Long nodeid) throws Exception{
        String id = "";
        String requestid = "";
        long currentnodeid = 0;
        String requestname = "";
        String requestlevel = "";
        String deployId = "";// 书需要查询的ID
        String sysPathId = "";// 调度机ip
        String remark = "系统自动提交";
        String localurl = CmConstants.localpublicurl;
        String url = localurl + "/apply/vm/getCusEnvInfo.jsp";// 专门用来获取环境信息的地址

        // The table name is concatenated into the query below, and updateRecord writes to the same
        // table.
        String tableName = "formtable_main_61";// 获取表名称 部署版本申请表

        //获取表单建模数据
        String sql = " SELECT  t1.requestid , " +
                "         t1.currentnodeid , " +
                "         t1.requestname , " +
                "         t1.requestlevel , " +
                "         t2.id , " +
                "         t2.deployId " +
                " FROM    wfc_requestbase t1 " +
                "   JOIN wfc_form_data t3 ON t1.requestid = t3.requestId " +
                "        JOIN "+tableName+" t2 ON t2.id = t3.dataid " +
                " WHERE   t1.workflowid = ? " +
                "         AND t1.currentnodeid = ? " +
                "         AND t2.deployId IS NOT NULL " +
                "         AND t2.deployId <> '' ";
        // Only requests with a non-null, non-empty deployId match, and one row is handled per run.
        Map<String, Object> rs = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{workflowid, nodeid});
        String addEnvCardResult = "";
        if (!ObjectUtils.isEmpty(rs)) {
            requestid = rs.get("requestid").toString();
            id = rs.get("id").toString();
            currentnodeid = Long.parseLong(rs.get("currentnodeid").toString());
            requestname = rs.get("requestname").toString();
            requestlevel = rs.get("requestlevel").toString();
            deployId = rs.get("deployId").toString();// 表主资产ID

            // 根据该ID 获取部署资产机信息
            sysPathId = cusEnvBuildUtil.getIPBydeployId(deployId,"scheduleJob");
            // When no IP is found, nothing is written or submitted. The request stays at the node
            // and can match this query on a later run.
            if(StringUtils.isNotBlank(sysPathId)){
                //更新建模主表的环境标记
                updateRecord(id,sysPathId);
                //添加环境卡片信息
                addEnvCardResult = addEnvCard(requestid);
                // The card result does not change the flow: the request is submitted whether or
                // not addEnvCard returned "1".
                if (!addEnvCardResult.equals("1")){
                }

                //流程提交
                SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
                wfcRequestOperateRest.submitRequest(Util.getLongValue(requestid),
                        remark, Long.valueOf(Util.getLongValue(String.valueOf(currentUser.getUserId()))));
            }
        }
    }
    /**
     * Returns "1" on success. Otherwise it returns the card action's message, or a default error
     * text when the map is null or empty or has no message. A missing result key is treated as
     * "0", a failure.
     */
    private String addEnvCard(String requestid) {
        String dataId = requestIdUtil.getDataId(requestid);
        Map<String, String> resultMap = nodeAction.addEnvCard(dataId,"schedule");
        String result = "0";
        String message = "节点后附加操作执行异常!";
        if(resultMap==null || resultMap.isEmpty()){
            return message;
        }
        result = resultMap.get("result")==null ? result : resultMap.get("result");
        if(result.equals("1")){
            return result;
        }else{
            message = resultMap.get("message")==null ? message : resultMap.get("message");
            return message;
        }

    }

    /**
     * Stores the scheduler IP in sysPathId of the form row found by handleNode_sp, matched by the
     * row id from that query.
     */
    private void updateRecord(String id, String sysPathId) {
        String sql="";
        sql = "update formtable_main_61 set sysPathId = ? where id = ? ";
        cmDataQueryUtil.workflowExecute(sql, new Object[]{sysPathId, id});
    }

    public static void recordExcepiton(Throwable exception, String type){
    }
}
