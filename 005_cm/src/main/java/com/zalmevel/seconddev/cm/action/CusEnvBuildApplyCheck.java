/*
 * Checks a customer environment build application before it goes ahead, and returns a map whose
 * "status" stays true unless a check throws. execute reads the application's form row and turns
 * its ecology and emobile flags into a set of product type codes. It then runs the
 * duplicate-application check and the virtual machine check, and for build types "0" and "2" it
 * also scans for open version upgrade tasks. After that it rejects customers listed as not
 * buildable automatically, and marks the form when the customer's database type has changed. Each
 * rejection is a RuntimeException whose message the catch in execute copies into the result, so
 * checking stops at the first failure.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CustomerEnvUtil;
import com.zalmevel.seconddev.cm.util.CustomerUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * desc: 客户环境搭建流程校验
 */
@Service("esbRpcRemoteImpl_cusEnvBuildApplyCheck")
public class CusEnvBuildApplyCheck implements EsbRpcRemoteInterface {

    @Autowired
    private CustomerEnvUtil customerEnvUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private TaskQueryBiz taskQueryBiz;
    @Autowired
    private CustomerUtil customerUtil;
    private static final Logger log = LoggerFactory.getLogger(CusEnvBuildApplyCheck.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {

        // Status starts as true, and only the catch below sets it to false and adds a message, so
        // a caller gets either {status:true} or {status:false, message}.
        HashMap<String, Object> res = new HashMap<>();
        res.put("status", true);
        try {

            String requestid = Util.null2String(params.get("requestid"));
            String userid = Util.null2String(params.get("userid"));

            //存储申请的产品类型
            Set<String> applyPTypeSet = new HashSet<>();
            String customerId = "";
            String djlx = "";
            int hasEcology = 0;
            int hasEMobile = 0;
            // The request id is resolved to the form's data id. The parse in the SQL below throws
            // NumberFormatException for a non-numeric id, which ends in the catch as a failed
            // check.
            String dataId = requestIdUtil.getDataId(requestid);
            String queryWorkflowInfoSql = "select ecology,emobile,khmc,djlx,hjdjry from formtable_main_61 where id = "+Long.parseLong(dataId.trim());
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(queryWorkflowInfoSql);
            if(rowMap != null) {
                hasEcology = Util.getIntValue(rowMap.get("ecology")+"",0);
                hasEMobile = Util.getIntValue(rowMap.get("emobile")+"",0);
                customerId = Util.null2String(rowMap.get("khmc"));
                djlx = Util.null2String(rowMap.get("djlx"));
                String hjdjry = Util.null2String(rowMap.get("hjdjry"));
                //设置申请的的产品类型
                if (hasEcology == 1){
                    applyPTypeSet.add("1");
                }
                if (hasEMobile ==1){
                    applyPTypeSet.add("2");
                }
                if(applyPTypeSet== null || applyPTypeSet.isEmpty()){
                    applyPTypeSet.add("1");
                }

                //重复申请
                checkHasApplied(customerId, djlx, requestid);

                // 校验虚拟机是否创建搭建环境
                checkAndSetVMIP(customerId, djlx, dataId, applyPTypeSet,hjdjry);

                /**
                 * 1.若为重搭流程,查询是否有 版本升级 维护的任务，检查是否为【提交验收】,【验收中】，【验收回退】，【待打包】  四种状态
                 * 2.若存在这些任务，则抛出异常提示
                 */

                if(djlx.equals("0") || djlx.equals("2")){
                    // Only for build types "0" and "2" is the applicant's tenant key used to fetch
                    // the customer's version upgrade tasks.
                    SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(Util.getLongValue(userid));
                    //任务状态枚举
                    TaskSttsEnum[] sttsArr = {TaskSttsEnum.SUBMIT_TESTING,TaskSttsEnum.TESTING,TaskSttsEnum.TESTING_BACK,TaskSttsEnum.WAIT_PACKAGE};
                    List<Map<String, Object>> versionUpgradeTasks = taskQueryBiz.getVersionUpgradeTasks(simpleEmployee.getTenantKey4Im(), customerId);
                    log.error("versionUpgradeTasks:{}", JSON.toJSONString(versionUpgradeTasks));
                    // A task matches when its statusName equals the description of one of the four
                    // listed states. For example, with one task in TESTING and one in a state
                    // outside the list, only the first id is collected and named in the error.
                    List<Map<String, Object>> matchVersionUpgradeTasks = versionUpgradeTasks.stream()
                            //过滤状态
                            .filter(item -> Arrays.stream(sttsArr)
                                    .anyMatch(taskSttsEnum -> item.get("statusName").equals(taskSttsEnum.getDesc())))
                            .collect(Collectors.toList());

                    List<String> taskIdList = new ArrayList<>();
                    for (Map<String, Object> matchVersionUpgradeTask : matchVersionUpgradeTasks) {
                        taskIdList.add(matchVersionUpgradeTask.get("id") + "");
                    }
                    // Any matching task blocks the application, and the message lists all matching
                    // ids joined by commas.
                    if (CollectionUtils.isNotEmpty(taskIdList)) {
                        String errorMsg = "该客户(customerId:"+customerId+")存在版本升级的任务(任务号："+StringUtils.join(taskIdList,",")+"),请直接联系搭建人员进行搭建！";
                        throw new RuntimeException(errorMsg);
                    }
                }
            }
            //不可自动搭建环境客户校验
            String querySql = "select * from uf_unAutoBuildEnv where khmc = ? ";
            // Any row for this customer in uf_unAutoBuildEnv is enough to reject the application,
            // whatever its columns hold.
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, customerId);
            if(map != null){
                throw new RuntimeException("该客户(customerId:"+customerId+")不能通过流程自动搭建,请直接联系搭建人员进行搭建！");
            }

            // 客户数据库类型发生变更时，将sfbggsjk设为1
            if (isDbTypeChanged(customerId)) {
                String updateSql = "update formtable_main_61 set sfbggsjk = 1 where id = ?";
                cmDataQueryUtil.workflowExecute(updateSql,dataId);
            }
        } catch (Exception e) {
            log.error("====e:{}", e);
            res.put("message", e.getMessage());
            res.put("status", false);
        }
        return res;
    }

    /**
     * 校验客户的数据库类型是否发生变动
     *
     * @param customerId
     * @return
     */
    private boolean isDbTypeChanged(String customerId) {

        // The method returns true only when the current and previous version ids are both
        // non-blank, differ, and have names that map to different DbTypeEnum values. Two different
        // version ids of the same database type count as unchanged.
        String querySql = "select dbVersionid1,preDbVersioni from uf_CE_CustomerSystemRecord where customerid1 = ? and (deleted1=0 or deleted1 is null) and is_delete= 0";
        String dbVersionid = "";
        String preDbVersionid = "";

        Map<String, Object> rowMap = cmDataQueryUtil.ebQueryOne(querySql, customerId);
        if (rowMap != null) {
            dbVersionid = Util.null2String(rowMap.get("dbVersionid1"));
            preDbVersionid = Util.null2String(rowMap.get("preDbVersioni"));
        }
        //若数据库版本、上次数据库版本有空值，直接return
        if (StringUtils.isNotBlank(dbVersionid) && StringUtils.isNotBlank(preDbVersionid)) {
            //若两次数据库版本不一致
            if (!StringUtils.equals(dbVersionid, preDbVersionid)) {
                // A new DBVersionCominfo resolves both ids to names. Any exception during lookup
                // or mapping is printed and treated as no change, so the form update in execute is
                // skipped.
                DBVersionCominfo dBVersionCominfo = null;
                try {
                    dBVersionCominfo = new DBVersionCominfo();
                    //当前数据库版本名称
                    String dbVersionName = dBVersionCominfo.getName(dbVersionid);
                    //上次数据库版本名称
                    String preDbVersionName = dBVersionCominfo.getName(preDbVersionid);
                    DbTypeEnum dbType = DbTypeEnum.getDbTypeByDesc(dbVersionName);
                    DbTypeEnum preDbType = DbTypeEnum.getDbTypeByDesc(preDbVersionName);
                    // 相同数据库类型,不存在切换
                    if (dbType == preDbType) {
                        return false;
                    }
                    // 不同数据库类型,存在切换
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Rejects the application when a request for the same customer is at either of the two nodes
     * below and is not deleted. The first row found supplies the request id, applicant and node
     * named in the error.
     */
    private void checkHasApplied(String customerId, String djlx, String requestid) {
        if (StringUtils.isBlank(djlx)) {
            djlx = "1";//默认为新搭
        }

        // A match on the first node is reported as the build step ("搭建"), and a match on the other
        // node as the approval step ("审批").
        String nodeId_dj = "100004140000017664";
        String nodeId_sp = "100004140000001690";

        String tempRequestId = "";//相关环境搭建流程ID
        String nodeid = "";//节点id
        String status = "";//当前状态

        // The customer id is parsed as a long before it is concatenated, so a non-numeric customer
        // id throws NumberFormatException before the query runs.
        String sql = " SELECT" +
                " t1.khmc ,"+
                " t1.sqr,"+
                " t2.nodeid ," +
                " t3.requestid " +
                " FROM" +
                " formtable_main_61 t1" +
                " JOIN wfc_form_data t3" +
                " ON" +
                " t1.id = t3.dataid" +
                " JOIN wfc_currentnode t2" +
                " ON" +
                " t2.requestid = t3.requestid" +
                " WHERE" +
                "  t1.khmc = "+Long.parseLong(customerId.trim())+
                " AND t2.nodeid IN ( " + nodeId_dj + "," + nodeId_sp + " ) " +
                " and t2.DELETE_TYPE = 0 "
                ;

        log.info("cmsql:{}", sql);
        Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql);

        if (rowMap != null) {
            tempRequestId = Util.null2String(rowMap.get("requestid"));
            nodeid = Util.null2String(rowMap.get("nodeid"));

            String sqr = Util.null2String(rowMap.get("sqr"));
            // The applicant id from the matched row is resolved to an employee name only for the
            // error message.
            String hrmEmployeeName = hrmCommonRpcUtil.getHrmEmployeeName(Util.getLongValue(sqr));

            if (StringUtils.equals(nodeid, "100004140000017664")) {
                status = "搭建";
            } else {
                status = "审批";
            }


            String errorMsg = "当前客户(customerId:" + customerId + ")已申请过环境搭建。相关流程ID:"
                    + tempRequestId
                    + ",申请人:" + hrmEmployeeName + ",当前节点："
                    + status
                    ;
            throw new RuntimeException(errorMsg);
        }
    }

    /**
     * Compares the product types applied for with those already on the customer's environment
     * card. Depending on the build type it then rejects the application, creates an emobile card,
     * or stores the VM IP on the form. For type "1" the applied types must all be new, for "0" and
     * "2" they must all exist already, and other types pass unchecked.
     */
    private void checkAndSetVMIP(String customerId, String djlx, String dataId, Set<String> applyPTypeSet,String hjdjry) {
        // 获取该客户的当前VMIP地址以及pType
        Map<String, Object> queryMap = new HashMap<String, Object>();
        queryMap.put("customerId", customerId);
        queryMap.put("operation", "getVMIP");
        // customerEnvUtil returns the customer's VM IP and its existing product types as a
        // comma-separated string.
        Map<String, Object> resultMap = customerEnvUtil.execute(queryMap);
        log.error("cmresultMap:{}", JSON.toJSONString(resultMap));
        String vmIP = Util.null2String(resultMap.get("vmIP"));
        String pTypes = Util.null2String(resultMap.get(" ptype"));

        //卡片已存在的产品类型
        Set<String> cardExistPTypeSet = new HashSet<>(Arrays.asList(pTypes.split(",")));

        //情况1：已创建的环境里面已存在申请过的环境，因此不能进行申请
        log.info("cardExistPTypeSet:{},applyPTypeSet:{}", JSON.toJSONString(cardExistPTypeSet), JSON.toJSONString(applyPTypeSet));
        //获取已创建的环境里面已存在申请过的环境
        Set<String> havebuildPtypeSet = getHaveBuildPtypeSet(cardExistPTypeSet, applyPTypeSet);

        //情况2：申请的产品类型中尚未搭建的环境
        Set<String> unBuildPTypeSet = getUnBuildPtypeSet(cardExistPTypeSet, applyPTypeSet);
        //申请emobile单环境
        boolean isApplyEmobileOnly = applyPTypeSet.size() ==1 && applyPTypeSet.contains("2");

        log.info("djlx:{},havebuildPtypeSet:{},isApplyEmobileOnly:{},unBuildPTypeSet:{}",djlx,JSON.toJSONString(havebuildPtypeSet),isApplyEmobileOnly,JSON.toJSONString(unBuildPTypeSet));
        if(djlx.equals("1")){
            if(havebuildPtypeSet!= null && !havebuildPtypeSet.isEmpty()){
                String pTypeNames = getPTypeName(havebuildPtypeSet);
                String errorMsg = "该客户(customerId:" + customerId + ")已存在"+pTypeNames+"虚拟测试环境:"+vmIP+"，【搭建类型】不允许选择【新搭】!";
                throw new RuntimeException(errorMsg);
            }else if(isApplyEmobileOnly){
                // An emobile-only new build needs an existing ecology environment. When one
                // exists, the emobile card (type "2") is added here directly instead of through
                // the workflow.
                if(!cardExistPTypeSet.contains("1")){
                        String errorMsg = "该客户(customerId:" + customerId + ")不存在【ecology】的虚拟测试环境，不允许只申请【emobile】环境的搭建!，请在“产品类型”中同时勾选【ecology】!";
                        throw new RuntimeException(errorMsg);
                }
                // 直接添加emobile环境卡片
                String remoteAddr ="";

                String demo_add_code =customerUtil.addDemo(vmIP, hjdjry+"", customerId, remoteAddr, "2");

                // addDemo returning "0" counts as success. Both outcomes throw, so execute stops
                // and reports status false; on success the message tells the user not to submit
                // this request.
                boolean isAddSuccess = demo_add_code.equals("0");
                if(isAddSuccess){
                    //添加emobile环境卡片成功提示
                    String errorMsg = "客户emobile环境创建成功！请直接使用环境，此条流程无需提交！";
                    throw new RuntimeException(errorMsg);
                }else {
                    String errorMsg = "添加emobile环境卡片失败，请联系环境搭建负责人手动添加EMobile环境卡片";
                    throw new RuntimeException(errorMsg);
                }
            }
        } else if(djlx.equals("0") || djlx.equals("2")){
            if(unBuildPTypeSet!= null && !unBuildPTypeSet.isEmpty()){
                String pTypeNames = getPTypeName(unBuildPTypeSet);
                String errorMsg = "该客户(customerId:" + customerId + ")不存在"+pTypeNames+"虚拟环境，不允许申请重搭!";
                throw new RuntimeException(errorMsg);
            }
            // Emobile-only rebuilds are refused here even when the emobile environment already
            // exists.
            if(isApplyEmobileOnly){
                throw new RuntimeException("重搭emobile环境不需提交流程，请直接联系客户测试环境搭建负责人！");
            }

            // 记录虚拟机IP
            String sql = "update formtable_main_61 set sysPathId = ? where id = ? ";
            // Only a rebuild that passed both checks above gets its VM IP written to sysPathId on
            // its form row.
            cmDataQueryUtil.workflowExecute(sql,vmIP,dataId);
        }
    }


    /**
     * 产品类型取反
     *
     * @param cardExistPTypeSet
     * @param applyPTypeSet
     * @return
     */
    private Set<String> getUnBuildPtypeSet(Set<String> cardExistPTypeSet, Set<String> applyPTypeSet) {
        //未搭建的产品类型
        Set<String> unBuildPTypeSet = new HashSet<>();

        //取反，得到尚未搭建的虚拟环境
        unBuildPTypeSet.addAll(applyPTypeSet);
        // Returns the applied types minus the existing ones, computed on a new set so that neither
        // input is changed.
        unBuildPTypeSet.removeAll(cardExistPTypeSet);
        return unBuildPTypeSet;
    }

    /**
     * 已创建
     *
     * @param cardExistPTypeSet
     * @param applyPTypeSet
     * @return
     */
    private Set<String> getHaveBuildPtypeSet(Set<String> cardExistPTypeSet, Set<String> applyPTypeSet) {
        //已经搭建的产品类型
        Set<String> havebuildPtypeSet = new HashSet<>();
        //取交集
        havebuildPtypeSet.addAll(cardExistPTypeSet);
        // Returns the types both existing and applied, computed on a new set so that neither input
        // is changed.
        havebuildPtypeSet.retainAll(applyPTypeSet);
        return havebuildPtypeSet;
    }

    /**
     * Turns codes into display names joined by commas, skipping codes other than "1" and "2". A
     * null or empty set gives null, and the order of names follows HashSet iteration.
     */
    private String getPTypeName(Set<String> pTypeSet) {
        if(pTypeSet== null || pTypeSet.isEmpty()){
            return null;
        }

        List<String> pTypeNameList = new ArrayList<>();

        for (String pType : pTypeSet) {
            if (pType.equals("1")) {
                pTypeNameList.add("E-cology");
            } else if (pType.equals("2")) {
                pTypeNameList.add("EMobile");
            }
        }

        return StringUtils.join(pTypeNameList, ",");
    }

}
