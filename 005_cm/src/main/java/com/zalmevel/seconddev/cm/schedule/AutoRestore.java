/*
 * Voids at most one customer upgrade package per run and moves its workflow request on.
 * doSubmitRestore picks a request waiting at a fixed node, held by a fixed operator and created by
 * a fixed creator. It then checks that the package is either non-standard or the customer's latest
 * pending one by docid. If the check passes, doRestore sets the uf_CE_CustomerUpdateOperate row to
 * status 4 and calls RestoreUtil. It restores the old status unless RestoreUtil answers "0". After
 * a successful restore, the request is submitted through WfcRequestOperateRest as the operator.
 * The map from execute only gets status and msg when doSubmitRestore throws.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.RestoreUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.core.flow.RequestOperationResultEntity;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service("cm_autoRestore")
@Deprecated
public class AutoRestore implements EsbRpcRemoteInterface {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @RpcReference(group = "workflow_engine")
    private WfcRequestOperateRest wfcRequestOperateRest;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private RestoreUtil restoreUtil;
    private static final Logger log = LoggerFactory.getLogger(AutoRestore.class);
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        doSubmitForward(map);
        return map;
    }

    private void doSubmitForward(Map<String, Object> map) {
        // These are fixed workflow, node, operator and creator ids. They are concatenated into the
        // SQL text in doSubmitRestore rather than bound as parameters.
        int workflowid = 109;
        int currentnodeid = 497;
        String czz ="1745";
        String creater ="180";
        StringBuffer returnmsg = new StringBuffer();
        try {
            doSubmitRestore(workflowid, currentnodeid, czz,creater);
        } catch (Exception e1) {
            e1.printStackTrace();
            String msg="Ecology客户升级记录流程  自动作废  出现异常:"+e1.getMessage();
            returnmsg.append(msg+";");
            map.put("status", false);
            map.put("msg",msg);
            // requestid is empty and isSuccess is 0 because the exception may come before any
            // request row was read.
            writeLog(workflowid, "", 0, returnmsg.toString());
        }

    }

    private void doSubmitRestore(int workflowid, int currentnodeid, String czz,String creater){
        int limit =100;
        int count=0;
        String docid="";
        String ip="";
        try {
            // If the local host cannot be resolved, the loopback address is used. The ip is passed
            // on to RestoreUtil.
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            ip="127.0.0.1";
        }
        // Loads node type, workflow type, form and bill ids for the node and hands the map to
        // submitWorkFlow. The map is empty when no request sits at the node.
        Map<String,String> requestmap = getRequestInfo(workflowid, currentnodeid);
		String requestid="", requestlevel="", requestname="", packageNumber="", sql2="", customerId="";
		String nonstandard="";
		Integer isSuccess=0;
        String msg="";
        // Matches requests at the node whose open task (isremark = 0) belongs to czz and that
        // creater created. It excludes CmConstants.e8test_customerId and keeps only packages with
        // status 0 or 1 and requests that are not deleted.
        String sql = " SELECT DISTINCT  t1.requestid , " +
				" t1.requestlevel , " +
				" t1.requestname , " +
				" t2.document , " +
				" t2.Customer , " +
				" t3.userid czz , " +
				" t4.packageNumber, " +
				" t4.nonstandard " +
				" FROM   wfc_requestbase t1 " +
				" JOIN workflow_form t2 ON t1.requestid = t2.requestid " +
				" JOIN workflow_currentoperator t3 ON t3.requestid = t2.requestid                                      AND t3.userid = "+czz+"                                     AND t3.isremark = 0 " +
				" JOIN uf_CE_CustomerUpdateOperate t4 ON t4.docId = t2.document " +
				" WHERE  t1.workflowid = "+workflowid+" AND t1.currentnodeid = "+currentnodeid+" AND t1.creater = "+creater +
				" AND t2.Customer <> "+CmConstants.e8test_customerId+" "+
                "AND t4.status in(0,1) "+
                "AND ( t1.deleted = 0       OR t1.deleted IS NULL      )";
        // Only one matching request is processed per run.
        Map<String,Object> rs = cmDataQueryUtil.queryOne(sql, SourceType.LOGIC, "weaver-ebuilder-form-service");
        if (!ObjectUtils.isEmpty(rs)){
            msg="";
            isSuccess=0;
			String lastpackageNumber="";
			String maxDocid="";
			StringBuffer returnmsg = new StringBuffer();

            // toString on a null column throws. The exception propagates to doSubmitForward, which
            // records it in the returned map.
            requestid = rs.get("requestid").toString();
            docid = rs.get("document").toString();
			requestlevel = rs.get("requestlevel").toString();
			requestname = rs.get("requestname").toString();
			customerId = rs.get("Customer").toString();
			nonstandard = rs.get("nonstandard").toString();
            packageNumber = rs.get("packageNumber").toString();
			// Finds the customer's row with the highest docid among those with status 0 or 1,
			// which is the latest pending package.
			sql2 = " SELECT  id,customerid,packageNumber,nonstandard,docid" +
					" \tFROM    uf_CE_CustomerUpdateOperate" +
					" \tWHERE   docid = ( SELECT   MAX(docid) docid" +
					" \t                   FROM     uf_CE_CustomerUpdateOperate" +
					" \t                   where customerid= ? AND  status in(0,1) ) ";
			Map<String,Object> rs2 = cmDataQueryUtil.ebQueryOne(sql2, new Object[]{customerId});
			if (!ObjectUtils.isEmpty(rs2)){
                maxDocid = rs2.get("docid").toString();
                lastpackageNumber =  rs2.get("packageNumber").toString();
            }
            // Voiding is refused when nonstandard is blank and this document is not the latest
            // one. For example, docid 12 with maxDocid 15 gives the refusal message, while any
            // non-blank nonstandard goes on. If rs2 is empty, maxDocid stays "" and a standard
            // package is refused.
            if(nonstandard.trim().length()<=0 && !maxDocid.equals(docid)){
				msg="当前作废包 "+packageNumber+" 不是非标包，前且与最后一个升级包 "+lastpackageNumber+" 不一致,不允许作废!";
            }
            else{
                count+=1;
                if(count >= limit){
                    return;
                }
                // doRestore returns "0" on success; any other text, such as "1", means failure and
                // becomes part of the failure message below.
                msg = doRestore(docid,czz,ip);
                SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(czz);
                if("0".equals(msg)){
					returnmsg.append("升级包 "+packageNumber+" 作废成功!");
                    msg = submitWorkFlow(user,requestid,workflowid,requestmap, currentnodeid, requestname, requestlevel);
                    // The text from submitWorkFlow contains "true" when isStatus() returned true,
                    // and only then is the run marked successful.
                    if(msg.indexOf("true") != -1){
                        isSuccess=1;
                    }
                }else{
					msg = "升级包 "+packageNumber+" 作废失败!"+msg;
                }
            }
            returnmsg.append(msg);
            writeLog(workflowid, requestid, isSuccess, returnmsg.toString());
        }
    }

    /**
     * Submits the request with a fixed remark as the given user. It returns text holding either
     * the returned status or the exception message, so exceptions from the submit do not escape.
     */
    private String submitWorkFlow(SimpleEmployee user,String requestid,int workflowid,Map<String,String> requestmap, int currentnodeid, String requestname, String requestlevel) {
        StringBuffer returnmsg = new StringBuffer();
        try {
            RequestOperationResultEntity resultEntity = wfcRequestOperateRest.submitRequest(Util.getLongValue(requestid),
                    "系统自动提交", Long.valueOf(Util.getLongValue(String.valueOf(user.getUserId()))));
            returnmsg.append("流程"+requestid+"自动提交:"+resultEntity.isStatus()+";");
        } catch (Exception e) {
            String msg2="流程"+requestid+"自动提交出现异常:"+e.getMessage();
            returnmsg.append(msg2+";");
        }
        return returnmsg.toString();
    }

    /**
     * Returns "1" for an empty docid, or when no row with status 0 or 1 exists for the document.
     */
    private String doRestore(String docid,String czz,String ip){
        if(!docid.equals("")){
            String id="";
            String oldstatus="1";
            // status is always "2", so the branch below always sets type to "4" and operatetype to
            // "3".
            String status="2";
            String operatetype="2";
            String type=status;
            String sql = "SELECT id,status FROM uf_CE_CustomerUpdateOperate WHERE docId = ? and status in(0,1)";
            Map<String, Object> rs = cmDataQueryUtil.ebQueryOne(sql, new Object[]{docid});
            if (!ObjectUtils.isEmpty(rs)) {
                id = rs.get("id").toString();
                oldstatus = rs.get("status").toString();
                if(status.equals("2")){
                    operatetype="3";
                    type="4";
                }
                sql = "update uf_CE_CustomerUpdateOperate set status= ? where id= ?";
                // The row is set to 4 before RestoreUtil runs. It goes back to oldstatus when the
                // trimmed result is anything other than "0".
                cmDataQueryUtil.ebExecute(sql, new Object[]{type, id});
                try {
                    String msg = restoreUtil.doRestore(id, status,czz,ip);
                    // Trimming lets a result with surrounding whitespace such as " 0 " still count
                    // as success.
                    msg= msg.trim();
                    if(!msg.equals("0")){
                        sql = "update uf_CE_CustomerUpdateOperate set status= ? where id= ?";
                        cmDataQueryUtil.ebExecute(sql, new Object[]{oldstatus, id});
                    }
                    return msg;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If RestoreUtil throws, the status written above is set back to oldstatus.
                    sql = "update uf_CE_CustomerUpdateOperate set status= ? where id= ?";
                    cmDataQueryUtil.ebExecute(sql, new Object[]{oldstatus, id});
                    return "1";
                }
            }else{
                return "1";
            }
        }else{
            return "1";
        }
    }



    /**
     * TOP 1 limits the query to a single row. If any selected column is null, its toString throws
     * and the caller gets the exception.
     */
    public Map<String, String> getRequestInfo(int workflowid, int currentnodeid){
        String sql = "SELECT TOP 1" +
                "         t.currentnodetype, t2.workflowtype, t2.formid, t2.isbill, t3.billid" +
                " FROM    wfc_requestbase t" +
                " JOIN    wfp_base t2 ON t.workflowid = t2.id" +
                " JOIN    workflow_form t3 ON t3.requestid = t.requestid" +
                " WHERE   workflowid = ?" +
                "         AND currentnodeid = ?";
        Map<String, String> map = new HashMap<>();
        Map<String, Object> rs = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{workflowid, currentnodeid});
        if (!ObjectUtils.isEmpty(rs)){
            map.put("currentnodetype", rs.get("currentnodetype").toString());
            map.put("workflowtype", rs.get("workflowtype").toString());
            map.put("formid", rs.get("formid").toString());
            map.put("isbill", rs.get("isbill").toString());
            map.put("billid", rs.get("billid").toString());
        }
        return map;
    }

    /**
     * @param workflowid 流程ID
     * @param requestid 请求ID
     * @param isSuccess 是否成功
     * @param msg 错误信息
     * @return void
     */
    public void writeLog(int workflowid,String requestid,Integer isSuccess,String msg){
        TimeUtil.getCurrentDateString();
        TimeUtil.getOnlyCurrentTimeString();
    }
}
