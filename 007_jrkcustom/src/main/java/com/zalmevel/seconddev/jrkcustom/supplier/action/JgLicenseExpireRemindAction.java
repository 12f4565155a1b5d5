/*
 * Sends an internal reminder about a document to the users who have read it, for a service-bus
 * call whose params carry form data. execute checks the operator and tenant and asks needRemind
 * whether an automatic run is due. getDocLogOperator and getRemindUsers then turn the document's
 * read log into distinct user ids. getReceivers merges those readers with the fixed recipients and
 * drops excluded users, and doRemind fills the template and sends a document message and a text
 * message. api_status is 1 only when doRemind returns a result.
 */
package com.zalmevel.seconddev.jrkcustom.supplier.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.context.WeaverSentinelContext;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.jrkcustom.util.DataSetUtil;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("jrkCustom_jgLicenseExpireRemindAction")
public class JgLicenseExpireRemindAction implements EsbRpcRemoteInterface {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private DataSetService dataSetService;

    @Autowired
    private ImUtilComponent jrkComUtil;

    /**
     * Every early return keeps api_status 0. err_msg is added for a missing userId, tenant, team
     * key or receivers, but not when the run is not due or doRemind returns null. Exceptions are
     * caught and logged, which also leaves status 0.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: 执行 params =》 {}", getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<String, Object>();
        apidatas.put("api_status", 0);
        if (params != null) {
            try {
                long userId = JrkUtil.getLongValue(params.get("userId"));// 登录用户ID
                String tenantKey = JrkUtil.null2String(params.get("tenantKey"));// 租户key

                if(userId < 1){
                    log.error("{}:  执行  error =》未获取到当前操作人员userId：{}", getClass(), userId);
                    apidatas.put("err_msg", getClass() + "：未获取到参数userId");
                    return apidatas;
                }

                // 未传租户key时按操作人员取租户
                if ("".equals(tenantKey)) {
                    SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
                    if (employee == null) {
                        log.error("{}:  执行  error =》未获取到租户信息tenantKey：{} ", getClass(), tenantKey);
                        apidatas.put("err_msg", getClass() + "：未获取到参数tenantKey");
                        return apidatas;
                    } else {
                        tenantKey = employee.getTenantKey();
                    }
                } else {
                    // Only a tenant key passed in is set on WeaverSentinelContext; a key taken
                    // from the employee is only passed as an argument.
                    WeaverSentinelContext.setTenantKey(tenantKey);
                }
                long nbtxwdid = JrkUtil.getLongValue(params.get("nbtxwdid"));// 内部提醒文档id
                String dataSetGroupId = JrkUtil.null2String(params.get("dataSetGroupId"));//工具组(参考模板配置,系统自动传参)
                String isAuto = JrkUtil.null2String(params.get("isAuto"));//自动提醒标志
                // 根据自动提醒间隔判断是否进行提醒
                boolean flag = needRemind(isAuto, params);
                // Returning here skips the log query and all messaging, so a run that is not due
                // ends with status 0 and no err_msg.
                if(!flag) return apidatas;

                // Readers are looked up by nbtxwdid; doRemind also needs this id to be at least 1
                // before it sends anything.
                List<Map<String, Object>>logOperators  = getDocLogOperator(dataSetService, dataSetGroupId, nbtxwdid, tenantKey);
                List<Long> remindUsers = getRemindUsers(logOperators);

                // cid is only checked as a precondition and is not passed to the sending calls.
                Long cid = jrkComUtil.getCid(tenantKey);
                if (cid == null || cid < 1) {
                    log.error("{}:  执行  error =》租户{}未获取到团队主键", getClass(), tenantKey);
                    apidatas.put("err_msg", "未获取到消息接收人");
                    return apidatas;
                }

                // 获取消息接收者
                List<Long> receiverIds = getReceiverIds(params, remindUsers);

                if(receiverIds.size()>0){
                    Map<String, Object> result = doRemind(userId, tenantKey, params, receiverIds);
                    // A null from doRemind (no document id or title) leaves api_status 0.
                    if(result!=null) {
                        apidatas.putAll(result);
                        apidatas.put("api_status", 1);
                    }
                }else{
                    log.error("{}:  执行  error =》租户{}没有消息接收人", getClass(), tenantKey);
                    apidatas.put("err_msg", "没有消息接收人");
                    return apidatas;
                }
            } catch (Exception e) {
                log.error("{}:  执行  error =》 {}", getClass(), e.getMessage());
                log.error(e.getMessage(), e);
            }
        }
        return apidatas;
    }

    /**
     *
     * @Description:发送内部提醒
     */
    public Map<String, Object> doRemind(long userId, String tenantKey, Map<String, Object> params, List<Long> receiver) throws Exception{
        String id = JrkUtil.null2String(params.get("id"));
        String cpmc = JrkUtil.null2String(params.get("cpmc"));//数据来自流程表单
        String dqrq = JrkUtil.null2String(params.get("dqrq"));//数据来自流程表单
        String jsrq = JrkUtil.null2String(params.get("jsrq"));//数据来自流程表单
        String ksrq = JrkUtil.null2String(params.get("ksrq"));//数据来自流程表单

        String nbtxmb = JrkUtil.null2String(params.get("nbtxmb"));//数据来自流程表单

        //生成内部提醒内容
        String nbmessage = JrkUtil.getMessage(nbtxmb, "\\{CPMC\\}", cpmc);
        // The template nbtxmb is filled in turn: each call takes the previous output and the
        // escaped pattern for one brace-wrapped token ({CPMC}, {DQRQ}, {JSRQ}, {KSRQ}) with its
        // form value.
        nbmessage= JrkUtil.getMessage(nbmessage, "\\{DQRQ\\}", dqrq);
        nbmessage= JrkUtil.getMessage(nbmessage, "\\{JSRQ\\}", jsrq);
        nbmessage= JrkUtil.getMessage(nbmessage, "\\{KSRQ\\}", ksrq);

        String nbtxwdbt = JrkUtil.null2String(params.get("nbtxwdbt"));//表单参数，内部提醒文档标题
        long nbtxwdid = JrkUtil.getLongValue(params.get("nbtxwdid"));//表单参数，内部提醒文档主键

        // Both the document id and title are required; otherwise nothing is sent and null is
        // returned.
        if (nbtxwdid >= 1 && !"".equals(nbtxwdbt)) {

            // Both send calls write their outcomes into this one map, which becomes the caller's
            // result.
            Map<String, Object> results = new HashMap<String, Object>();
            //发送文档消息给到指定用户
            jrkComUtil.sendDocMsgToPersonal(userId, receiver, tenantKey, nbtxwdid, nbtxwdbt, "doc", results);
            //发送文本消息给到指定用户
            jrkComUtil.sendTxtMsgToPersonal(userId, receiver, tenantKey, nbmessage, "txt", results);

            results.put("id", id);
            // zhtxrq gets today's date, under the same key that needRemind reads as the last
            // reminder date.
            results.put("zhtxrq", JrkUtil.getCurrentDateString());
            return results;
        }
        return null;
    }

    // 判断是否需要提醒
    private boolean needRemind(String isAuto, Map<String, Object> params) {

        // A run is always due unless isAuto is "1".
        if (!"1".equals(isAuto)) {
            log.error("needRemind is not auto ,return true");
            return true;
        }

        String lastRemindTime = JrkUtil.null2String(params.get("zhtxrq"));//字段必须:最后提醒日期
        int day = JrkUtil.getIntValue(params.get("tqtxts"), -1);//字段必须:提醒间隔天数

        // No stored last date means no earlier reminder, so the run is due.
        if (lastRemindTime == null || "".equals(lastRemindTime)) {
            log.error("needRemind lastRemindTime is null ,return true");
            return true;
        }

        String currentDate=JrkUtil.getCurrentDateString();
        // Due only when the day gap exceeds tqtxts: with an interval of 7, a gap of 8 sends and a
        // gap of 7 does not. With the -1 fallback, any gap of 0 or more is due.
        return JrkUtil.dateInterval(lastRemindTime, currentDate) > day;
    }

    /**
     * The exclusion strings are read as person then sub-company, but getReceivers takes them as
     * sub-company then person.
     */
    private List<Long> getReceiverIds(Map<String, Object>params, List<Long> remindUsers) {
        String zjry = JrkUtil.null2String(params.get("zjry"));
        String txpcry = JrkUtil.null2String(params.get("txpcry"));//参数，提醒排除人员
        String txpcfb = JrkUtil.null2String(params.get("txpcfb"));//参数，提醒排除分部

        return getReceivers(remindUsers, zjry, txpcfb, txpcry);
    }
    private List<Long> getReceivers(List<Long> remindUsers,String zjry,String pcfb,String pcry) {
        // Fixed recipients from zjry start the list and are not checked against either exclusion
        // list.
        List<Long> receiverIds = JrkUtil.strToLongList(zjry);
        List<Long> pcfbList = JrkUtil.tranStrToLongList(pcfb);
        List<Long> pcryList = JrkUtil.tranStrToLongList(pcry);

        if (remindUsers != null && remindUsers.size() > 0) {
            for (Long userId : remindUsers) {
                // A reader is added only if the id is positive, not excluded by person and not
                // already listed. This drops zero ids and any reader who is also a fixed
                // recipient.
                if (userId > 0 && !pcryList.contains(userId) && !receiverIds.contains(userId)) {
                    // 判断人员是否满足排除分部条件
                    SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
                    // A reader is skipped if the employee or department can't be loaded, or if the
                    // department's sub-company is excluded.
                    if (employee != null) {
                        SimpleDepartment dep = employee.getDepartment();
                        if (dep != null && !pcfbList.contains(dep.getSubCompanyId())) {
                            receiverIds.add(userId);
                        }
                    }
                }
            }
        }
        return receiverIds;
    }

    // 获取文档查看记录
    private List<Map<String, Object>> getDocLogOperator(DataSetService dataSetService, String dataSetGroupId, long docId, String tenantKey) {
        // 转义单引号，防止SQL注入
        String safeTenantKey = tenantKey == null ? null : tenantKey.replace("'", "''");
        // Only distinct operators of non-deleted read entries for this tenant and document are
        // returned.
        String sql = "select distinct log_operator from doc_documentlogs where tenant_key = '" + safeTenantKey + "' and operatetype = 'read'  and delete_type = 0  and targetid = " + docId;
        log.info("{}:  执行  主sql =》 {}", getClass(), sql);
        Map<String, Object> map = dataSetService.executeSql(DataSetUtil.getExecuteSqlEntity(sql, dataSetGroupId, SourceType.EXTERNAL));
        List<Map<String, Object>> entities = DataSetUtil.getDataSourceList(map);
        log.info("{}:  执行  result =》 {}", getClass(), JSON.toJSONString(entities));
        return entities;
    }

    // 获取查看文档的所有人
    private List<Long> getRemindUsers(List<Map<String, Object>> datas) {
        List<Long> userList = new ArrayList<>();

        // Ids are deduplicated with contains, keeping the order in which they are first seen.
        for (Map<String, Object> data : datas) {
            long log_operator = JrkUtil.getLongValue(data.get("log_operator"));

            if (!userList.contains(log_operator))
                userList.add(log_operator);
        }

        return userList;
    }

}
