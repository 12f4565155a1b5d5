/*
 * Runs as a workflow node action for an upgrade request. It reads the request's linked QC numbers
 * and customer from fto_49 and marks each number as linked in uf_CusUpgrade_RelativeQC. It sets a
 * flag on the request when the customer's patch version reaches a threshold and the customer has a
 * formtable_main_942 row. Finally it stores the related process ids of the linked tasks in
 * duorequest. The result always has status and message: an exception in the main path sets status
 * false with the exception text, while failures inside updateRelworkflow are only logged.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.TaskCustomFieldEnum;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.task.entity.SimpleTask;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * 琴测升级申请流程  节点添加操作
 */

@Service("esbRpcRemoteImpl_wFAction109")
public class WFAction109 implements EsbRpcRemoteInterface {
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    TaskQueryBiz taskQueryBiz;


    private static final Logger log = LoggerFactory.getLogger(WFAction109.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        res.put("status", true);
        try {
            String requestid = (String) params.get("requestid");
            String userid = params.get("userid") + "";


            String qcNumbers = "";
            String customerId = "";

            // dataId is the fto_49 row behind the request. When that row is missing, qcNumbers and
            // customerId stay empty, so the QC loop does nothing and the patch lookup runs with an
            // empty customer id.
            String dataId = requestIdUtil.getDataId(requestid);
            SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(userid);
            //获取关联的琴测工单号
            String sql = "select desc3,customer from fto_49 where id = ?";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
            if (rowMap != null) {
                log.info("cm-rowMap:{}", JSON.toJSONString(rowMap));
                qcNumbers = Util.null2String(rowMap.get("desc3"));
                customerId = Util.null2String(rowMap.get("customer"));
            }
            // desc3 holds comma-separated numbers, and empty pieces, such as those from a trailing
            // comma, are skipped.
            String[] qcNumArr = qcNumbers.split(",");
            for (String qcNumber : qcNumArr) {
                if (qcNumber.length() >0){
                    //逻辑：将选中的记录保存到关联琴测工单的表：uf_CusUpgrade_RelativeQC中
                    sql = " SELECT * FROM uf_CusUpgrade_RelativeQC WHERE qcNumber= ?";
                    Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{qcNumber});
                    if (map != null) {//qcNumber字段应该是唯一值了，如果查询出来了，更改的都是当前这行
                        // An existing row is set back to status 1 and repointed at this request.
                        sql = " update uf_CusUpgrade_RelativeQC  SET  status = 1, requestid= ? WHERE qcNumber= ?";
                        cmDataQueryUtil.ebExecute(sql, new Object[]{requestid, qcNumber});
                    } else {//没有查询到，新增
                        // qcNumber2 is a copy of qcNumber, so relativeQC stays a single number and
                        // the loop below inserts exactly one row, with status 1.
                        String relativeQC = qcNumber;
                        String relRequestId = "";
                        String qcNumber2 = qcNumber;
                        relRequestId = requestid;
                        if (!qcNumber2.equals(qcNumber)) {
                            relativeQC = relativeQC + "," + qcNumber2;
                        }
                        //利用关联工单号字段进行拆分
                        String[] qcArr = relativeQC.split(",");
                        log.info("qcArr:{}", JSON.toJSONString(qcArr));
                        for (String qc : qcArr) {
                            //如果当前关联工单号等于对应数据行的琴测工单号，status传1，否则传0
                            if (qc.equals(qcNumber)) {
                                Map<String, String> insertDataMap = new HashMap<>();
                                insertDataMap.put("qcNumber", qc);
                                insertDataMap.put("requestid", requestid);
                                insertDataMap.put("relRequestId", relRequestId);
                                insertDataMap.put("status", "1");
                                // Inserts go through the remote data service as the current
                                // employee and tenant rather than as direct SQL.
                                cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(),
                                        insertDataMap, "uf_CusUpgrade_RelativeQC");
                            } else {
                                Map<String, String> insertDataMap = new HashMap<>();
                                insertDataMap.put("qcNumber", qc);
                                insertDataMap.put("requestid", requestid);
                                insertDataMap.put("relRequestId", relRequestId);
                                insertDataMap.put("status", "0");
                                cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(),
                                        insertDataMap, "uf_CusUpgrade_RelativeQC");
                            }

                        }
                    }
                }
            }

            sql = " SELECT    (      SELECT        name1      FROM        uf_CE_PatchVersion        " +
                    "  WHERE     id =  t.patchVersionI1     ) name   FROM   uf_CE_CustomerSystemRecord t  " +
                    "where (deleted1=0 or deleted1 is null) and is_delete= 0 and customerid1 = ?";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
            long updatePatchVL;
            updatePatchVL =0;
            if (map!=null){
                // Non-digits are stripped from the patch version name, e.g. V10.2 becomes 102. A
                // digit string too long for a long throws NumberFormatException, which the outer
                // catch reports as a failed action.
                String kbName = Util.null2String((String) map.get("name")).replaceAll("[^0-9]", "");
                // No record, or a name without digits, leaves the version at 0, below the
                // threshold.
                if(StringUtils.isNotBlank(kbName)){
                    updatePatchVL =  new Long(kbName);
                }
            }
            log.info("updatePatchVL:{}",updatePatchVL);
            if (updatePatchVL>=8100180200l){
                sql = "SELECT id FROM formtable_main_942 WHERE xgkh = ?";//消息对象 客户
                Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(sql,new Object[]{customerId});
                // integer1 is set to 1 on the request row only when the customer also has a row in
                // formtable_main_942.
                if (!ObjectUtils.isEmpty(map1)){
                    sql = "update fto_49 set integer1=1 where id= ?";
                    log.info("cmsql:{}",sql);
                    cmDataQueryUtil.workflowExecute(sql, new Object[]{dataId});
                }
            }
            log.info("dataId:{},qcNumbers:{},userid:{}", dataId, qcNumbers, userid);
            // Runs last, after all QC rows and the flag are written.
            updateRelworkflow(dataId, qcNumbers, userid);
            res.put("message", "1");
        } catch (Exception e) {
            log.info("==e:{}", e);
            res.put("status", false);
            res.put("message", e.getMessage());
        }

        return res;
    }


    /**
     * Resolves each linked QC number to a task, reads its rel_process field and joins the results
     * into fto_49.duorequest. Blank input returns at once. The employee lookup sits outside the
     * try, so its exceptions reach execute, while exceptions inside the try are logged and
     * swallowed.
     */
    private void updateRelworkflow(String dataId, String qcNumbers, String userid) throws Exception {
        if (StringUtils.isBlank(qcNumbers)){
            return;
        }
        SimpleEmployee currentUser = hrmCommonRpcUtil.getSimpleEmployee(userid);
        String tenantKey4Im = currentUser.getTenantKey4Im();
        try {
            log.info("qcNumbers:{}", qcNumbers);
            List<String> requestidList = new ArrayList<>();
            for (String taskId : qcNumbers.split(",")) {
                //如果是任务id，则转为机器id
                long taskL = Util.getLongValue(taskId);
                log.info("taskL:{}", taskL);
                // Values above Integer.MAX_VALUE are taken as snowflake task ids already, and
                // smaller positive values are mapped to one through taskQueryBiz. Values of 0 or
                // below are skipped.
                if (taskL > 0) {
                    Long snowflakeIdByQc = (taskL > Integer.MAX_VALUE)
                            ? taskL
                            : taskQueryBiz.getSnowflakeIdByQc(tenantKey4Im, Util.getLongValue(taskId));
                    SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(snowflakeIdByQc, currentUser);
                    log.info("simpleTask:{}", JSON.toJSONString(simpleTask));
                    // Concatenating with an empty string turns a null field value into the text
                    // null, which is still added to the list.
                    String rel_process = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.rel_process, false) + "";
                    requestidList.add(rel_process);
                }
            }
            log.error("requestidList:{}", JSON.toJSONString(requestidList));
            // requestidList 为空时不更新，避免清空关联流程
            if (requestidList != null && !requestidList.isEmpty()) {
                String relRequestids = StringUtils.join(requestidList, ",");
                String updateSql = "UPDATE fto_49 SET duorequest = ? WHERE id = ? ";
                log.info("cmupdateSql:{}", updateSql);
                cmDataQueryUtil.workflowExecute(updateSql, new Object[]{relRequestids, dataId});
            }
        } catch (Exception e) {
            log.error("==e:{}",e);
        }
    }

}
