package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.RuleIdConstants;
import com.zalmevel.seconddev.cm.constants.task.TaskDevPropertyEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskDiscoverTypeEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmUserRightUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.task.entity.SimpleTask;
import com.zalmevel.task.service.RemoteTaskService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @desc：出差流程创建etodo任务
 * ①出差支持：选择了客户，且为技术部人员或有权限时生成Etodo任务
 */
@Service("esbRpcRemoteImpl_bussinessTripToEtodoTaskAction")
public class BussinessTripToEtodoTaskAction implements EsbRpcRemoteInterface {

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @RpcReference
    private RemoteTaskService remoteTaskService;
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    @Autowired
    private HrmUserRightUtil hrmUserRightUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private CustomerInfoComInfo ci;
    private static final Logger log = LoggerFactory.getLogger(BussinessTripToEtodoTaskAction.class);
    public BussinessTripToEtodoTaskAction() {
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("接受的参数信息 => {}", JSON.toJSONString(params));
        HashMap<String, Object> res = new HashMap<>();

        // The request id is mapped to the form data id, which is the key of the trip table.
        String requestid = Util.null2String(params.get("requestId"));
        String dataId = requestIdUtil.getDataId(requestid);
        String creater=null;
        String relative_customer="";
        String zcts="";

        try{
            //查询主表
            String sql = "SELECT resourceid,field_1531677550,field_1078425617 from Bill_BoHaiEvection where id = ?";
            Object[] queryParams = new Object[]{dataId};
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, queryParams);
            // With no row, relative_customer stays empty, so no task is created, although the
            // employee lookup below still runs with a null creater.
            if(rowMap!=null){
                log.info("devxyz-rowMap:{}",JSON.toJSONString(rowMap));
                creater=Util.null2String(rowMap.get("resourceid"));
                relative_customer=Util.null2String(rowMap.get("field_1531677550"));
                zcts=Util.null2String(rowMap.get("field_1078425617"));
            }

            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(creater);
            log.info("devxyz-user:{}",user);
            if(StringUtils.isNotBlank(relative_customer)){
                //有权限或技术人员，生成etodo任务
                log.info("devxyz-checkUserRight -param:{}、{}、{}",user.getTenantKey4Im(), user.getEmployeeId(), RuleIdConstants.roleId_technical);
                boolean hasRight = hrmUserRightUtil.checkUserRight(user.getTenantKey4Im(), user.getEmployeeId(), RuleIdConstants.roleId_technical, 10);
                log.info("hasRight:{}",hasRight);
                // Either check is enough; both run before the decision.
                boolean isTechnicalHrm=isTechnicalHrm(user);
                if (isTechnicalHrm || hasRight){
                    Map<String, Object> result=createTask(requestid,creater,relative_customer,zcts,user);
                    log.info("devxyz-result:{}",JSON.toJSONString(result));
                    boolean flag=(boolean)result.get("flag");
                    String errorMsg=(String)result.get("api_errormsg");
                    // createTask returns flag false when no positive task id came back; execute
                    // then stops with a retry message and no score update.
                    if(!flag){
                        res.put("message", "创建Etodo任务失败，请稍后重试！error:"+errorMsg);
                        return res;
                    }
                    //评分5(修改任务节点)
                    int taskId=(int)result.get("taskId");
                    if(taskId>0){
                        // A failed score update is swallowed: the task stays created and the
                        // result is still SUCCESS.
                        try{
                            Map<String, Object> json = new HashMap<>();
                            json.put("taskId", taskId);
                            json.put("score","5");
                            todoTaskProcess.updateTask(json, user);
                        }catch (Exception e){

                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception ends with message ERROR; a task inserted before the failure is not
            // removed.
            log.info("Exception:{}",e);
            res.put("message", "ERROR");
            return res;
        }
        res.put("message", "SUCCESS");
        return res;
    }

    /**
     * Builds the field map for a trip-support task and inserts it as the given user. All dates are
     * the current time, the status is CLOSED, and the creator, developer and tester are all the
     * creater, so the task starts out finished. The planned hours take zcts unchanged. Returns
     * flag true plus the int task id when the insert yields a positive id; otherwise flag is false
     * and there is no taskId.
     */
    public  Map<String, Object> createTask(String requestid,String creater,String relative_customers,String zcts,SimpleEmployee user) {

        String relative_customer=relative_customers;
        // Only the first customer is used, e.g. "12,34" keeps "12" for both the title lookup and
        // rel_customer.
        if(relative_customers.contains(",")){
            relative_customer=relative_customers.split(",")[0];
        }
        //客户名称
        String create_username = user.getUsername();
        // The customer name is embedded in the title between "关于-" and "-出差支持".
        String customerName = ci.getCustomerInfoname(relative_customer);
        String title = "关于-" + customerName + "-出差支持";
        String create_userid = creater + "";
        // One timestamp is shared, so the create, close and all finish dates match exactly.
        String currentTimeStr = TimeUtil.getCurrentTimeString();
        String create_time = currentTimeStr;
        String close_time = currentTimeStr;
        String dev_plan_finish_date = currentTimeStr;
        String test_plan_finish_date = currentTimeStr;
        String test_actual_finish_date = currentTimeStr;
        String dev_actual_finish_date = currentTimeStr;
        //任务状态-已关闭
        String stts = TaskSttsEnum.CLOSED.getE9Val() + "";
        //问题来源-客户
        String discover_type = TaskDiscoverTypeEnum.CUSTOMER.getE10Val();
        //系统情况-其他52
        String sys_module = "52";
        //开发性质-客户需求
        String dev_property = TaskDevPropertyEnum.CUSTOMER_DEMAND.getE9Val() + "";
        //优先级-普通2
        String priority = "2";
        //开发人员-自己
        String dev_userids = creater + "";
        String dev_usernames = create_username;
        //测试人员-自己
        String test_userids = creater + "";
        String test_usernames = create_username;
        //计划时长-小时
        String dev_estimate_hours = zcts;
        //关联客户
        String rel_customer = relative_customer;
        //原因-已完成5
        String istesting = "5";
        //set数据
        Map<String, Object> taskParaMap = new HashMap<>();
        taskParaMap.put("title", title);
        taskParaMap.put("create_userid", create_userid);

        taskParaMap.put("create_time", create_time);
        taskParaMap.put("close_time", close_time);
        taskParaMap.put("dev_plan_finish_date", dev_plan_finish_date);
        taskParaMap.put("test_plan_finish_date", test_plan_finish_date);

        taskParaMap.put("dev_actual_finish_date", dev_actual_finish_date);
        taskParaMap.put("test_actual_finish_date", test_actual_finish_date);
        taskParaMap.put("stts", stts);
        taskParaMap.put("discover_type", discover_type);//问题来源
        taskParaMap.put("sys_module", sys_module);//系统情况
        taskParaMap.put("dev_property", dev_property);
        taskParaMap.put("priority", priority);

        taskParaMap.put("dev_userids", dev_userids);
        taskParaMap.put("dev_usernames", dev_usernames);
        taskParaMap.put("test_userids", test_userids);
        taskParaMap.put("test_usernames", test_usernames);

        taskParaMap.put("dev_estimate_hours", dev_estimate_hours);
        taskParaMap.put("rel_customer", rel_customer);

        taskParaMap.put("istesting", istesting);
        // rel_process links the task back to the originating request.
        taskParaMap.put("rel_process", requestid);

        Long taskId = todoTaskProcess.insertTask(taskParaMap, user);
        log.info("taskId:{}",taskId);
        SimpleTask simpleTask = new SimpleTask();
        simpleTask.setName(title);
        simpleTask.setCreator(user);
        Map<String,Object> result=new HashMap<>();
        result.put("flag",false);
        if (taskId!=0){
            //更新任务完成时间
             int BG_BUG_ID=Math.toIntExact(taskId);
            if(BG_BUG_ID>0){
                // The same finish and close times are sent in a follow-up update once the task
                // exists.
                Map<String, Object> json = new HashMap<>();
                json.put("taskId", BG_BUG_ID+"");
                json.put("dev_actual_finish_date", dev_actual_finish_date);
                json.put("test_actual_finish_date", test_actual_finish_date);
                json.put("close_time", close_time);
                todoTaskProcess.updateTask(json, user);
                //创建成功-返回任务id
                result.put("flag",true);
                result.put("taskId",BG_BUG_ID);
            }
        }
        return result;
    }
    /**
     * Resolves the employee's department and then that department's subcompany through the cache,
     * and tests the subcompany against two fixed ids.
     */
    public  boolean isTechnicalHrm(SimpleEmployee user){
        boolean isTechnicalHrm=false;
        HrmEmployeeComInfo hrmEmployeeComInfo=comInfoCache.getCacheById(HrmEmployeeComInfo.class,user.getEmployeeId());
        HrmDepartmentComInfo dept=comInfoCache.getCacheById(HrmDepartmentComInfo.class,hrmEmployeeComInfo.getDepartment());
        List<Long> subcompanyIds=Arrays.asList(6998005480321816520L,9081413490669884337L);
        if(subcompanyIds.contains(dept.getSubcompanyid())){
            isTechnicalHrm=true;
        }
        return isTechnicalHrm;
    }
}
