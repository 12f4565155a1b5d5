/*
 * Reads a batch of workflow requests and their detail rows from an external data source, then
 * sends reminders through workflow forwarding, SMS and IM group chats. execute checks the
 * parameters and tenant, then calls getSendGroup, which builds a map keyed by each detail row's
 * raw kfr value, then by request id, then by info entries, and forwards or messages each request
 * along the way. sendGroupMsg then reads that map and creates one group chat per key, posting one
 * workflow card per request and one text message. The people reached come from four role lists,
 * filled from detail rows and from the current node's operators, and chosen by the flags
 * isdevmanager, tjkfry, istestmanager and tjcsry. The qzyj text has its @ markers replaced by
 * mention markup naming only the chosen receivers.
 */
package com.zalmevel.seconddev.jrkcustom.overtime.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.context.WeaverSentinelContext;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.jrkcustom.util.DataSetUtil;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.at.AtLink;
import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.constant.core.flow.OperateRemarkEnum;
import com.zalmevel.workflow.common.entity.core.flow.OperateEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperateParamDataEntity;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 加班提醒
 * 根据条件判断拉群提醒
 * 开发负责人，测试负责人，开发主管，测试主管
 */
@Service("jrkCustom_overTimeKfGroupRemindAction")
public class OverTimeKfGroupRemindAction implements EsbRpcRemoteInterface {
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Runs the raw SQL for the main, detail and module-name queries against the external source
     * named by a group id.
     */
    @Autowired
    private DataSetService dataSetService;
    /**
     * Shared helper for employee lookup, team key, group creation and the IM and SMS sends.
     */
    @Autowired
    private ImUtilComponent jrkComUtil;
    /**
     * Used only to list the current node's operators of a request.
     */
    @RpcReference
    private WfcGetRequestDataRest wfcGetRequestDataRest;
    /**
     * Used only to forward a request to the computed receivers.
     */
    @RpcReference
    private WfcRequestOperateRest wfcRequestOperateRest;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: 执行 params =》 {}", getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<>();
        // Set first so every early return already reports failure without setting the status
        // again.
        apidatas.put("api_status", 0);//默认失败
        /****
         参数：
         xglc ：相关流程
         qzyj ：签字意见
         dataSetGroupId ：外部数据源id
         addcreater：是否提醒xgc项目负责人
         kfnode：取开发主管的 节点id集合
         csnode：取测试主管的 节点id集合
         fzrnode：取负责人的 节点id集合
         jsnode：取技术责任人的 节点id集合
         isdevmanager：拉开发负责人群
         istestmanager：拉测试负责人群
         mgrs：开发测试主管id集合
         tjkfry：拉开发主管群
         tjcsry：拉测试主管群
         modeMgrs：模块负责人id集合
         iszf：转发流程
         tlzbt ：群主题
         moduleId ：短信消息模块Id
         eventId ：事件Id
         dataSetGroupId：数据源组件
         zfUserId -> 转发人员的id 转发流程时用到 默认：当前操作人员
         */


        if (params != null) {
            long userId = JrkUtil.getLongValue(params.get("userId"));
            // The ids are parsed and joined back with commas, and this string goes straight into
            // the IN list of getMainDataByRequestId. If it comes out empty, the xglc check below
            // stops the run.
            String xglc = StringUtils.join(JrkUtil.tranStrToLongList(params.get("xglc")), ",");
            // HTML is stripped here because mention anchors are inserted into this text later and
            // must be the only markup.
            String qzyj = JrkUtil.delHtml(JrkUtil.null2String(params.get("qzyj")));
            String addcreater = JrkUtil.null2String(params.get("addcreater"));
            String sendmessage = JrkUtil.null2String(params.get("sendmessage"));
            String iszf = JrkUtil.null2String(params.get("iszf"));
            String isdevmanager = JrkUtil.null2String(params.get("isdevmanager"));
            String istestmanager = JrkUtil.null2String(params.get("istestmanager"));
            String tenantKey = JrkUtil.null2String(params.get("tenantKey"));
            String dataSetGroupId = JrkUtil.null2String(params.get("dataSetGroupId"));
            String modeDataGroupId = JrkUtil.null2String(params.get("modeDataGroupId"));
            List<Long> mgrs = JrkUtil.tranStrToLongList(params.get("mgrs"));
            List<Long> modeMgrs = JrkUtil.tranStrToLongList(params.get("modeMgrs"));
            String tjkfry = JrkUtil.null2String(params.get("tjkfry"));
            String tjcsry = JrkUtil.null2String(params.get("tjcsry"));
            String tlzbt = JrkUtil.null2String(params.get("tlzbt"));
            int moduleId = JrkUtil.getIntValue(params.get("moduleId"));
            int eventId = JrkUtil.getIntValue(params.get("eventId"));
            // These four flags are the only inputs that decide which role lists become receivers,
            // in both sendGroupMsg and forwardFlow. With none of them equal to "1", nobody could
            // be reached, so the call stops here.
            if ("1".equals(isdevmanager)
                    || "1".equals(istestmanager)
                    || "1".equals(tjkfry)
                    || "1".equals(tjcsry)) {
            } else {
                log.error("{}:  执行  error =》没有需要提醒的人员userId：{}", getClass(), userId);
                apidatas.put("err_msg", getClass() + "：没有需要提醒的人员");
                return apidatas;
            }
            if (userId < 1) {
                log.error("{}:  执行  error =》未获取到当前操作人员userId：{}", getClass(), userId);
                apidatas.put("err_msg", getClass() + "：未获取到参数userId");
                return apidatas;
            }
            // This employee owns the created groups and sends their messages. They are also the
            // fallback forwarder and SMS sender when zfUserId does not resolve.
            SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
            if (employee == null) {
                log.error("{}:  执行  error =》未查询到对应人员userId：{} ", getClass(), userId);
                apidatas.put("err_msg", getClass() + "：未查询到对应人员");
                return apidatas;
            }
            //切换租户
            if ("".equals(tenantKey)) {
                tenantKey = employee.getTenantKey();
            } else {
                WeaverSentinelContext.setTenantKey(tenantKey);
            }

            // The same data source id serves both the main query and the detail query.
            if ("".equals(dataSetGroupId)) {
                log.error("{}:  执行  error =》 未获取到流程数据源", getClass(), dataSetGroupId);
                apidatas.put("err_msg", getClass() + "：未获取到流程数据源dataSetGroupId");
                return apidatas;
            }
            if ("".equals(xglc)) {
                log.error("{}:  执行  error =》 未获取到流程数据源", getClass(), dataSetGroupId);
                apidatas.put("err_msg", getClass() + "：未获取到流程数据源dataSetGroupId");
                return apidatas;
            }
            try {
                // The team key is needed by createGroup. Checking it before getSendGroup means no
                // request is forwarded or messaged when groups could not be created.
                Long cid = jrkComUtil.getCid(tenantKey);
                if (cid == null || cid < 1) {
                    log.error("{}:  执行  error =》租户{}未获取到团队主键", getClass(), tenantKey);
                    apidatas.put("err_msg", "未获取到消息接收人");
                    return apidatas;
                }
                //按开发主管分组记录需要接收的人员，同时按条件转发流程
                Map<String, Map<Long, Map<String, Object>>> remindGroups = getSendGroup(xglc, qzyj, dataSetGroupId, moduleId, eventId, addcreater, sendmessage, isdevmanager, istestmanager, iszf, tjkfry, tjcsry, employee, tenantKey, params);
                log.info("remindGroups = " + remindGroups);
                Map<String, Object> results = sendGroupMsg(remindGroups, qzyj, mgrs, modeMgrs, addcreater, isdevmanager, istestmanager, tjkfry, tjcsry, tlzbt, cid, modeDataGroupId, employee, tenantKey);
                apidatas.putAll(results);
                // Reached only when both steps finish without throwing. A group whose creation
                // returns an id of 0 or less is only logged inside sendGroupMsg, so the status is
                // still 1.
                apidatas.put("api_status", 1);//成功
            } catch (Exception e) {
                log.error("{}:  执行  error =》 {}", getClass(), e.getMessage());
                log.error(e.getMessage(), e);
            }
        }

        log.info("{}:  执行  result =》 {}", getClass(), JSON.toJSONString(apidatas));
        return apidatas;
    }

    //根据分组好的集合发送相应的提醒
    private Map<String, Object> sendGroupMsg(Map<String, Map<Long, Map<String, Object>>> remindGroups, String qzyj, List<Long> mgrs, List<Long> modeMgrs, String addcreater, String isdevmanager, String istestmanager, String tjkfry, String tjcsry, String tlzbt, long cid, String modeDataGroupId, SimpleEmployee employee, String tenantKey) throws Exception {
        Map<String, Object> results = new HashMap<>();
        for (Iterator<String> it = remindGroups.keySet().iterator(); it.hasNext(); ) {
            List<Long> temp_receiverIds = new ArrayList<>();
            List<Long> kffzr = new ArrayList<>();
            List<Long> kfzxr = new ArrayList<>();
            List<Long> csfzr = new ArrayList<>();
            List<Long> cszxr = new ArrayList<>();
            List<Long> cjr = new ArrayList<>();
            // The inner map is keyed by request id, and its iteration order follows HashMap rather
            // than the query order.
            Map<Long, Map<String, Object>> requestMap = remindGroups.get(it.next());
            String sxmk = null;
            for (Iterator<Long> reqIt = requestMap.keySet().iterator(); reqIt.hasNext(); ) {
                Map<String, Object> infoMap = requestMap.get(reqIt.next());
                // These casts depend on getSendGroup storing all four keys as List<Long> in every
                // info map it creates.
                kffzr.addAll((List<Long>) infoMap.get("kffzr"));
                kfzxr.addAll((List<Long>) infoMap.get("kfzxr"));
                csfzr.addAll((List<Long>) infoMap.get("csfzr"));
                cszxr.addAll((List<Long>) infoMap.get("cszxr"));
                //addcreater 是否提醒项目经理
                Long creater = (Long) infoMap.get("creater");
                cjr.add(creater);
                // The first request with a non-empty sxmk supplies the module id used to build the
                // group title.
                if (sxmk == null || "".equals(sxmk)) {
                    sxmk = (String) infoMap.get("sxmk");
                }
            }

            // Executors who are not in normal status are replaced by their superior before the
            // receivers are chosen, so the superior joins the group and is @-mentioned instead.
            kfzxr = getLeaderIfQuit(kfzxr, modeMgrs, mgrs);
            cszxr = getLeaderIfQuit(cszxr, modeMgrs, mgrs);
            // Lists are added in a fixed order: kffzr, kfzxr, csfzr, then cszxr. addList skips
            // repeats, so a person in two roles appears once, in the first position reached.
            if ("1".equals(isdevmanager)) {
                addList(temp_receiverIds, kffzr);
            }
            if ("1".equals(tjkfry)) {
                addList(temp_receiverIds, kfzxr);
            }
            if ("1".equals(istestmanager)) {
                addList(temp_receiverIds, csfzr);
            }
            if ("1".equals(tjcsry)) {
                addList(temp_receiverIds, cszxr);
            }
            if ("1".equals(addcreater)) {//先不发
            }

            // A key with no receivers gets no group and no messages.
            if (temp_receiverIds.size() > 0) {
                List<Long> receiverIds = new ArrayList<>();
                List<SimpleEmployee> receivers = new ArrayList<>();
                // Each element is unboxed to long, so the lists must hold no nulls. Ids with no
                // employee record, and repeats, are dropped, so receiverIds keeps the resolvable
                // ids in first-seen order.
                for (long receiverId : temp_receiverIds) {
                    SimpleEmployee emp = jrkComUtil.getSimpleEmployeeById(receiverId);
                    if (emp != null && !receiverIds.contains(receiverId)) {
                        receivers.add(emp);
                        receiverIds.add(receiverId);
                    }
                }
                List<SimpleEmployee> atUsers = new ArrayList<>();
                // Null is passed as the creator, and mentions are limited to receiverIds. atUsers
                // is filled here and later passed to sendTxtMsgToGroup.
                String replace_qzyj = getEmQzyj(qzyj, kffzr, kfzxr, csfzr, cszxr, null, receiverIds, atUsers);
                // Each mention ends with &nbsp;, which becomes a space before the tags are
                // removed, leaving plain text such as "@N ".
                String msg_qzyj = JrkUtil.delHtml(JrkUtil.stringReplace(replace_qzyj, "&nbsp;", " "));
                String sharetitle = getKfGourpName(tlzbt, sxmk, modeDataGroupId);
                // The group is owned by the calling employee, and receiverIds are its members. A
                // returned id of 0 or less means nothing is posted for this key.
                long msg_groupid = jrkComUtil.createGroup(cid, employee.getId(), sharetitle, receiverIds);
                if (msg_groupid <= 0) {
                    log.error("{}:  执行  error =》租户{} 创建聊天群异常", getClass(), tenantKey);
                } else {
                    // One workflow card is posted per request. A non-empty csrq value d turns the
                    // name "X" into "X（预计交付日期：d）".
                    for (Iterator<Long> reqIt = requestMap.keySet().iterator(); reqIt.hasNext(); ) {
                        Map<String, Object> infoMap = requestMap.get(reqIt.next());
                        Long creater = (Long) infoMap.get("creater");
                        String csrq = (String) infoMap.get("csrq");
                        String requestname = (String) infoMap.get("requestname");
                        Long requestid = (Long) infoMap.get("requestid");
                        if (csrq != null && !"".equals(csrq)) {
                            requestname += "（预计交付日期：" + csrq + "）";
                        }
                        jrkComUtil.sendWfMsgToGroup(employee.getId(), receiverIds, tenantKey, requestid, requestname, String.valueOf(msg_groupid), "req", results);
                    }
                    // A single text message follows all the cards of the group.
                    jrkComUtil.sendTxtMsgToGroup(employee.getId(), receiverIds, tenantKey, msg_qzyj, String.valueOf(msg_groupid), atUsers, "txt", results);
                }
            }
        }
        return results;
    }

    /**
     * A non-empty tlzbt is used as a template in which each literal "{mkmc}" is replaced, so
     * "{mkmc}提醒" with module name A gives "A提醒". Otherwise the title is the module name plus a
     * fixed suffix. An empty module name leaves just the template or the suffix.
     */
    private String getKfGourpName(String groupNameMode, String modeid, String modeDataGroupId) {
        String modename = getModeName(modeid, modeDataGroupId);
        if (groupNameMode != null && !"".equals(groupNameMode)) {
            return groupNameMode.replace("{mkmc}", modename);
        }
        return modename + "模块任务延期提醒";
    }

    /**
     * Returns "" for an empty or non-numeric id. Otherwise it looks up the id in two tables joined
     * by union all and returns the mudu column of the row that DataSetUtil.getOneDataSource picks.
     */
    private String getModeName(String modeid, String modeDataGroupId) {
        if (modeid != null && !"".equals(modeid)) {
            long modeKey;
            try {
                // Parsing to long first means only a number is placed into the SQL text.
                modeKey = Long.parseLong(modeid.trim());
            } catch (NumberFormatException e) {
                log.error("{}:  执行  error =》 模块id格式不正确 modeid：{}", getClass(), modeid);
                return "";
            }
            String sql = "select id,mudu from formtable_main_178 where id = " + modeKey + " union all select id,mkmc as mudu from uf_mkfzr where id = " + modeKey;
            log.info("{}:  执行  modesql =》 {}", getClass(), sql);
            Map<String, Object> map = dataSetService.executeSql(DataSetUtil.getExecuteSqlEntity(sql, modeDataGroupId, SourceType.EXTERNAL));
            Map<String, Object> entity = DataSetUtil.getOneDataSource(map);
            log.info("{}:  执行  result =》 {}", getClass(), JSON.toJSONString(entity));
            return JrkUtil.null2String(entity.get("mudu"));
        }
        return "";
    }

    /**
     * 获取所有流程对应的群以及转发流程
     */
    private Map<String, Map<Long, Map<String, Object>>> getSendGroup(String xglc, String qzyj, String dataSetGroupId, int moduleId, int eventId, String addcreater, String sendmessage, String isdevmanager, String istestmanager, String iszf, String tjkfry, String tjcsry, SimpleEmployee employee, String tenantKey, Map<String, Object> params) {
        // The outer key is the raw kfr string of each detail row, so "5,7" and "7,5" make two
        // separate groups. Each request also builds its own request-level role lists, which are
        // passed to forwardFlow and are separate from the lists stored in the map.
        Map<String, Map<Long, Map<String, Object>>> remindGroups = new HashMap<>();
        // The join with the current-node table returns one row per current node. A request with
        // several current nodes is therefore processed, and forwarded, once per row.
        List<Map<String, Object>> entities = getMainDataByRequestId(dataSetService, dataSetGroupId, xglc, tenantKey);
        //i：子流程中的：开发主管组合（开发负责人+开发主管）测试主管组合（测试负责人+测试主管），项目负责人，创建人
        for (Map<String, Object> entity : entities) {
            // id is the form row id used to fetch detail rows, and requestId keys the inner map.
            long id = JrkUtil.getLongValue(entity.get("id"));
            long requestId = JrkUtil.getLongValue(entity.get("requestid"));
            //当前节点信息
            Long currentNodeid = JrkUtil.getLongValue(entity.get("currentnodeid"));
            //流程名称
            String requestname = JrkUtil.null2String(entity.get("requestname"));
            //创建人
            Long creater = JrkUtil.getLongValue(entity.get("creater"));
            //需求交付日期
            String xqjfrq = JrkUtil.null2String(entity.get("date2"));
            //预计交付日期
            String csrq = JrkUtil.null2String(entity.get("date4"));
            //经过处理后的
            List<Long> kffzr = new ArrayList<>();
            List<Long> kfzxr = new ArrayList<>();
            List<Long> csfzr = new ArrayList<>();
            List<Long> cszxr = new ArrayList<>();
            // getNodeType returns only values 1 to 4, so every operator goes into exactly one of
            // the two executor lists below: test nodes (2) feed cszxr, and all other types feed
            // kfzxr.
            int nodetype = getNodeType(currentNodeid, params);
            log.info("{}:  执行  requestid:{} 当前节点类型nodetype:{}", getClass(), requestId, nodetype);
            List<Long> operaters = getKfCsOperators(requestId, employee);
            if (nodetype == 2) {
                cszxr.addAll(operaters);
            } else if (nodetype == 1 || nodetype == 3 || nodetype == 4) {
                kfzxr.addAll(operaters);
            }
            List<Map<String, Object>> detailDatas = getDetailDataById(dataSetService, dataSetGroupId, id, tenantKey);
            List<Long> temp_userIds = new ArrayList<>();
            List<List<Long>> zxrlist = new ArrayList<>();
            for (Map<String, Object> detailData : detailDatas) {
                String t_sxmk = JrkUtil.null2String(detailData.get("e9e10ssmk"));
                String t_kffzr = JrkUtil.null2String(detailData.get("kfr"));//开发主管
                String t_kfzxr = JrkUtil.null2String(detailData.get("xmfzr"));//开发负责人
                String t_csfzr = JrkUtil.null2String(detailData.get("csfzr"));//测试主管
                //都有值的情况才被执行，没有的情况跳过
                if (!"".equals(t_kffzr) &&
                        !"".equals(t_kfzxr) &&
                        !"".equals(t_csfzr)) {
                    // Get-or-create for the key's request map, then for this request's info map.
                    Map<Long, Map<String, Object>> requestMap = remindGroups.get(t_kffzr);
                    if (requestMap == null) {
                        requestMap = new HashMap<>();
                        remindGroups.put(t_kffzr, requestMap);
                    }
                    // There is one info map per key and request. A second detail row with the same
                    // kfr for the same request overwrites every entry, so the last such row's
                    // lists win.
                    Map<String, Object> infoMap = requestMap.get(requestId);
                    if (infoMap == null) {
                        infoMap = new HashMap<>();
                        requestMap.put(requestId, infoMap);
                    }
                    List<Long> t_kffzr_list = JrkUtil.strToLongList(t_kffzr);
                    List<Long> t_kfzxr_list = JrkUtil.strToLongList(t_kfzxr);
                    List<Long> t_csfzr_list = JrkUtil.strToLongList(t_csfzr);
                    // The test executor list starts empty for each row and is filled only from the
                    // node operators below.
                    List<Long> t_cszxr_list = new ArrayList<>();

                    infoMap.put("kffzr", t_kffzr_list);
                    infoMap.put("kfzxr", t_kfzxr_list);
                    infoMap.put("csfzr", t_csfzr_list);
                    infoMap.put("cszxr", t_cszxr_list);
                    infoMap.put("creater", creater);
                    infoMap.put("csrq", csrq);
                    infoMap.put("requestname", requestname);
                    infoMap.put("requestid", requestId);
                    infoMap.put("sxmk", t_sxmk);

                    // An operator not yet in the row's list is added when they are, or report
                    // within five levels to, a csfzr person (test node) or a kffzr person (other
                    // nodes). For example, operator 9 whose superior is 5, with kfr "5", is added
                    // to kfzxr. Each match is also recorded in temp_userIds.
                    if (nodetype == 2) {
                        for (Long operater : operaters) {
                            if (!t_cszxr_list.contains(operater)) {
                                if (isManager(operater, t_csfzr_list)) {
                                    t_cszxr_list.add(operater);
                                    temp_userIds.add(operater);
                                }
                            }
                        }
                        // zxrlist holds the same list object that is stored in the info map, so
                        // the appends in the loop below also change the map.
                        zxrlist.add(t_cszxr_list);
                    } else if (nodetype == 1 || nodetype == 3 || nodetype == 4) {
                        for (Long operater : operaters) {
                            if (!t_kfzxr_list.contains(operater)) {
                                if (isManager(operater, t_kffzr_list)) {
                                    t_kfzxr_list.add(operater);
                                    temp_userIds.add(operater);
                                }
                            }
                        }
                        zxrlist.add(t_kfzxr_list);
                    }

                    // These request-level lists can hold repeats; addList removes them when
                    // forwardFlow builds receivers.
                    kffzr.addAll(t_kffzr_list);
                    kfzxr.addAll(t_kfzxr_list);
                    csfzr.addAll(t_csfzr_list);
                } else {
                    log.error("{}:  执行  error =》 未获取到相关人员数据t_kffzr：{}，t_kfzxr：{}，t_csfzr：{}", getClass(), t_kffzr, t_kfzxr, t_csfzr);
                }
            }
            //未归入任何主管下的操作者加入所有执行人集合
            for (Long operator : operaters) {
                if (operator != null && operator > 0 && !temp_userIds.contains(operator)) {
                    for (List<Long> zxr : zxrlist) {
                        zxr.add(operator);
                    }
                }
            }

            // The forwarder is zfUserId when it resolves to an employee, otherwise the calling
            // employee.
            long zfUserId = JrkUtil.getLongValue(params.get("zfUserId"));
            SimpleEmployee zfE = null;
            if (zfUserId > 0) {
                zfE = jrkComUtil.getSimpleEmployeeById(zfUserId);
            }
            if (zfE == null) {
                zfE = employee;
            }
            // Called for each main row, even when no detail row matched, using only the
            // request-level lists.
            forwardFlow(requestId, qzyj, moduleId, eventId, isdevmanager, istestmanager, addcreater, sendmessage, iszf, tjkfry, tjcsry, requestname, kffzr, kfzxr, csfzr, cszxr, creater, zfE, tenantKey);
        }
        return remindGroups;
    }

    /**
     * 转发流程
     */
    private void forwardFlow(long requestid, String qzyj, int moduleId, int eventId, String isdevmanager, String istestmanager, String addcreater, String sendmessage, String iszf, String tjkfry, String tjcsry, String requestname, List<Long> kffzr, List<Long> kfzxr, List<Long> csfzr, List<Long> cszxr, long creater, SimpleEmployee employee, String tenantKey) {
        if ("1".equals(sendmessage) || "1".equals(iszf)) {
        } else {
            log.error("转发流程：{},sendmessage：{}，iszf：{}", requestid, sendmessage, iszf);
            return;
        }
        List<Long> temp_receiverIds = new ArrayList<>();

        if ("1".equals(isdevmanager)) {
            addList(temp_receiverIds, kffzr);
        }
        if ("1".equals(tjkfry)) {
            addList(temp_receiverIds, kfzxr);
        }
        if ("1".equals(istestmanager)) {
            addList(temp_receiverIds, csfzr);
        }
        if ("1".equals(tjcsry)) {
            addList(temp_receiverIds, cszxr);
        }

        // receivers (employees) is used for SMS, and receiverIds is used for forwarding and
        // mention filtering.
        if (temp_receiverIds.size() > 0) {
            List<Long> receiverIds = new ArrayList<>();
            List<SimpleEmployee> receivers = new ArrayList<>();
            for (long receiverId : temp_receiverIds) {
                SimpleEmployee emp = jrkComUtil.getSimpleEmployeeById(receiverId);
                if (emp != null && !receiverIds.contains(receiverId)) {
                    receivers.add(emp);
                    receiverIds.add(receiverId);
                }
            }

            List<SimpleEmployee> atUsers = new ArrayList<>();
            // replace_qzyj keeps the anchor markup for the forward remark and comment, while
            // msg_qzyj is the plain-text form used in the SMS content.
            String replace_qzyj = getEmQzyj(qzyj, kffzr, kfzxr, csfzr, cszxr, creater, receiverIds, atUsers);
            String msg_qzyj = JrkUtil.delHtml(JrkUtil.stringReplace(replace_qzyj, "&nbsp;", " "));

            if ("1".equals(iszf)) {
                WfcRequestOperateParamDataEntity wfcOperateData = new WfcRequestOperateParamDataEntity();
                wfcOperateData.setRequestId(requestid);
                // Receiver ids are comma-joined, so [3,8] becomes "3,8".
                wfcOperateData.setReceiveOperatorInfos(StringUtils.join(receiverIds, ","));
                wfcOperateData.setRemark("<p>" + replace_qzyj + "</p>");
                List<AtLink> atUsersLink = new ArrayList<>();
                // One user-type AtLink per mentioned person, in mention order.
                for (SimpleEmployee atUser : atUsers) {
                    atUsersLink.add(getAtLink(atUser.getId(), atUser.getName()));
                }
                Comment comment = new Comment();
                comment.setAtLinkList(atUsersLink);
                comment.setContent("<p>" + replace_qzyj + "</p>");
                comment.setImAtContent("<p>" + replace_qzyj + "</p>");
                wfcOperateData.setComment(comment);
                //执行转发动作
                log.info("转发流程：{}接收人Id：{}，at人员：{}，签字意见：{}", requestid, receiverIds, atUsers, replace_qzyj);
                // Forwarded as the employee passed in, which is the resolved zfUserId or the
                // caller.
                wfcRequestOperateRest.doForward(wfcOperateData, employee);
            }
            if ("1".equals(sendmessage)) {
                // SMS needs both a positive moduleId and a positive eventId. Otherwise it is only
                // logged, and any forward above still happens.
                if (moduleId > 0 && eventId > 0) {
                    Map<String, String> dynamicParams = new HashMap<>();
                    dynamicParams.put("requestId", String.valueOf(requestid));
                    dynamicParams.put("content", msg_qzyj);
                    dynamicParams.put("requestname", requestname);
                    log.info("短信消息模块Id：{}，事件Id：{}", moduleId, eventId);
                    log.info("短信发送dynamicParams：{} 接收人员：{}", dynamicParams, receivers);
                    jrkComUtil.sendSMS(employee, receivers, tenantKey, moduleId, eventId, dynamicParams);
                } else {
                    log.error("未获取到短信消息模块Id：{}或者事件Id：{}", moduleId, eventId);
                }
            }
        }
    }

    /**
     * 根据请求id获取流程主表数据及当前节点
     */
    private List<Map<String, Object>> getMainDataByRequestId(DataSetService dataSetService, String dataSetGroupId, String requestIds, String tenantKey) {
        // Builds the main query from the comma-joined id string and the tenant key with single
        // quotes doubled. Of the selected columns, later code reads id, requestid, currentnodeid,
        // requestname, creater, date2 and date4.
        String sql = "select a.id,b.requestid,a.kffzr,a.multiresource5,a.csfzr,a.mutiresource7,d.nodeid as currentnodeid," +
                "c.requestname,c.creater,a.sxmk,c.workflowid,a.date1,a.date2,a.date3,a.date4,a.date5,a.date6 " +
                " from fto_62 a " +
                " inner join wfc_form_data b on a.form_data_id = b.dataid " +
                " inner join wfc_requestbase c on b.requestid = c.requestid " +
                " inner join wfc_currentnode d on d.requestid = b.requestid " +
                " where b.requestid  in (" + requestIds + ") and a.is_delete = 0 and d.delete_type = 0 and a.tenant_key = '" + StringUtils.replace(tenantKey, "'", "''") + "'";
        log.info("{}:  执行  主sql =》 {}", getClass(), sql);
        Map<String, Object> map = dataSetService.executeSql(DataSetUtil.getExecuteSqlEntity(sql, dataSetGroupId, SourceType.EXTERNAL));
        List<Map<String, Object>> entities = DataSetUtil.getDataSourceList(map);
        log.info("{}:  执行  result =》 {}", getClass(), JSON.toJSONString(entities));
        return entities;
    }

    private List<Map<String, Object>> getDetailDataById(DataSetService dataSetService, String dataSetGroupId, long dataId, String tenantKey) {
        // Returns the non-deleted detail rows of one form row for the tenant. dataId is a long, so
        // only a number enters the SQL.
        String sql = "select e9e10ssmk,sxmk,xmfzr,csfzr,kfr from mxtb_62_dt_1 where form_data_id =" + dataId + " and is_delete = 0 and tenant_key = '" + StringUtils.replace(tenantKey, "'", "''") + "'";
        log.info("{}:  执行  detail sql =》 {}", getClass(), sql);
        Map<String, Object> map = dataSetService.executeSql(DataSetUtil.getExecuteSqlEntity(sql, dataSetGroupId, SourceType.EXTERNAL));
        List<Map<String, Object>> entities = DataSetUtil.getDataSourceList(map);
        log.info("{}:  执行  result =》 {}", getClass(), JSON.toJSONString(entities));
        return entities;
    }

    /**
     * 非正常状态的人员替换为其直接上级
     */
    private List<Long> getLeaderIfQuit(List<Long> userList, List<Long> mkfzr, List<Long> mgr) {
        List<Long> repList = new ArrayList<>();

        for (Long userId : userList) {
            // Null and non-positive ids are dropped.
            if (userId == null || userId <= 0) {

            } else {
                //模块负责人和主管不用替换为上级
                if (mkfzr.contains(userId) || mgr.contains(userId)) {
                    if (!repList.contains(userId)) {
                        repList.add(userId);
                    }
                } else {
                    // An id with no employee record is dropped entirely instead of being kept.
                    SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
                    if (employee != null) {
                        if (employee.getStatus() == UserStatus.normal) {
                            if (!repList.contains(userId)) {
                                repList.add(userId);
                            }
                        } else {
                            // A non-normal employee with no positive superior is kept. Otherwise
                            // the superior replaces them, so [4,6], where 6 is not normal and has
                            // superior 4, becomes [4].
                            Long leader = employee.getSuperiorId();
                            if (leader == null || leader <= 0) {
                                if (!repList.contains(userId)) {
                                    repList.add(userId);
                                }
                            } else {
                                if (!repList.contains(leader)) {
                                    repList.add(leader);
                                }
                            }
                        }
                    }
                }
            }
        }
        return repList;
    }

    /**
     * 获取当前节点的操作者，作为执行人参与判定
     */
    private List<Long> getKfCsOperators(long requestId, SimpleEmployee employee) {
        List<Long> receivers = new ArrayList<>();
        // A null response yields an empty list, and only entries whose isRemark equals
        // NODE_OPERATOR are kept.
        List<OperateEntity> operates = wfcGetRequestDataRest.queryCurrentNodeAllOperators(requestId, employee);
        if (operates != null) {
            for (OperateEntity operateEntity : operates) {
                if (OperateRemarkEnum.NODE_OPERATOR == operateEntity.getIsRemark()) {
                    receivers.add(operateEntity.getUserId());
                }
            }
        }
        log.info("{}:  执行  requestid:{} 当前节点操作者为receivers:{}", getClass(), requestId, receivers);
        return receivers;
    }

    /**
     * 根据当前节点ID 查询出节点类型
     * 1：开发
     * 2：测试
     * 3：负责人
     * 4：技术责任人
     */
    private int getNodeType(Long currentNodeid, Map<String, Object> params) {
        // The lists are checked in the order kfnode, csnode, fzrnode, jsnode, and the first one
        // holding the node wins, so a node in both kfnode and csnode is type 1. A node in no list,
        // or a null or non-positive node, also gives 1.
        if (currentNodeid != null && currentNodeid > 0) {
            List<Long> kfnodeIds = JrkUtil.strToLongList(JrkUtil.null2String(params.get("kfnode")));
            if (kfnodeIds.contains(currentNodeid)) {
                return 1;
            }
            List<Long> csnodeIds = JrkUtil.strToLongList(JrkUtil.null2String(params.get("csnode")));
            if (csnodeIds.contains(currentNodeid)) {
                return 2;
            }
            List<Long> fzrnodeIds = JrkUtil.strToLongList(JrkUtil.null2String(params.get("fzrnode")));
            if (fzrnodeIds.contains(currentNodeid)) {
                return 3;
            }
            List<Long> jsnodeIds = JrkUtil.strToLongList(JrkUtil.null2String(params.get("jsnode")));
            if (jsnodeIds.contains(currentNodeid)) {
                return 4;
            }
        }
        return 1;
    }

    /**
     * 判定当前人员是否为主管
     * 位于主管上级的为主管
     * userid ：当前人员id
     * managerids ：主管id集合
     */
    private boolean isManager(Long userid, List<Long> managerids) {
        // True as soon as any manager id passes the single-id check; a null list gives false.
        if (userid != null && managerids != null && !"".equals(userid)) {
            for (Long managerid : managerids) {
                if (isManager(userid, managerid)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 判定当前人员是否为主管
     * 位于主管上级的为主管
     * userid ：当前人员id
     * managerid ：主管id
     */
    private boolean isManager(Long userid, Long managerid) {
        // Equal ids match at once. Otherwise it climbs the superior chain for at most five steps
        // and stops with false at a missing employee or a non-positive superior. For the chain
        // 9→7→5 with manager 5, step one reaches 7 and step two reaches 5, giving true; a manager
        // six levels up gives false.
        if (userid != null && managerid != null && !"".equals(userid) && !"".equals(managerid)) {
            if (userid.equals(managerid)) {
                return true;
            } else {
                Long tu = userid;
                for (int idx = 0; idx < 5; idx++) {
                    SimpleEmployee se = jrkComUtil.getSimpleEmployeeById(tu);
                    if (se == null) {
                        return false;
                    }
                    tu = se.getSuperiorId();
                    if (tu == null || tu <= 0) {
                        return false;
                    } else {
                        if (managerid.equals(tu)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

    //处理@人员 替换签字意见,将@后边跟的标志词 替换为人员
    private String getEmQzyj(String qzyj, List<Long> kffzr, List<Long> kfzxr, List<Long> csfzr, List<Long> cszxr, Long creater, List<Long> receivers, List<SimpleEmployee> atUsers) {
        // Markers are detected in the original text. "@开发" and "@技术" become names from kffzr and
        // kfzxr, "@测试" from csfzr and cszxr, and "@项目" the creator, in that order. Each name list
        // keeps only ids in receivers, and atUserIds is shared, so a person already named for 开发
        // is left out of the 测试 names. After each replacement, the first "、" anywhere in the text
        // is removed, and every occurrence of a marker gets the same name string.
        if (qzyj != null && !"".equals(qzyj)) {
            boolean hasXm = qzyj.indexOf("@项目") > -1;
            boolean hasKf = qzyj.indexOf("@开发") > -1 || qzyj.indexOf("@技术") > -1;
            boolean hasCs = qzyj.indexOf("@测试") > -1;
            List<Long> atUserIds = new ArrayList<>();
            if (hasKf) {//开发
                List<Long> kfuserids = addAll(kffzr, kfzxr, receivers);
                String kfnames = getEmUsername(kfuserids, atUserIds, atUsers);
                qzyj = qzyj.replaceAll("@开发", kfnames).replaceAll("@技术", kfnames).replaceFirst("、", "");
            }
            if (hasCs) {//测试
                List<Long> csuserids = addAll(csfzr, cszxr, receivers);
                String csnames = getEmUsername(csuserids, atUserIds, atUsers);
                qzyj = qzyj.replaceAll("@测试", csnames).replaceFirst("、", "");
            }
            if (hasXm) {//项目
                String xmnames = getEmUsername(creater, atUserIds, atUsers);
                qzyj = qzyj.replaceAll("@项目", xmnames).replaceFirst("、", "");
            }
        }
        return qzyj;
    }

    private String getEmUsername(List<Long> userids, List<Long> atUserIds, List<SimpleEmployee> atUsers) {
        // Concatenates one anchor per resolvable person with a non-empty name who has not been
        // mentioned yet, recording each in atUserIds and atUsers. Anchors are separated only by
        // their trailing &nbsp;.
        StringBuffer buffer = new StringBuffer();
        for (Long userid : userids) {
            SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userid);
            if (employee != null) {
                String lastname = JrkUtil.null2String(employee.getName());
                if (lastname != null && !"".equals(lastname)) {
                    if (!atUserIds.contains(userid)) {
                        atUserIds.add(userid);
                        atUsers.add(employee);
                        buffer.append(getAtName(userid, lastname));
                    }
                }
            }
        }
        return buffer.toString();
    }

    private String getEmUsername(Long userid, List<Long> atUserIds, List<SimpleEmployee> atUsers) {
        // Returns "" when the person does not resolve, has no name, or has already been mentioned.
        SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userid);
        if (employee != null) {
            String lastname = JrkUtil.null2String(employee.getName());
            if (lastname != null && !"".equals(lastname)) {
                if (!atUserIds.contains(userid)) {
                    atUserIds.add(userid);
                    atUsers.add(employee);
                    return getAtName(userid, lastname);
                }
            }
        }
        return "";
    }

    private String getAtName(Long userid, String lastname) {
        // Each mention ends with &nbsp;; callers turn it back into a space for the plain-text
        // message.
        return "<a pluginname=\"at\" data-type=\"user\" data-id=\"" + String.valueOf(userid) + "\" contenteditable=\"false\">@" + lastname + "</a>&nbsp;";
    }

    /**
     * Builds the user-type AtLink that accompanies the forward comment.
     */
    private AtLink getAtLink(Long userid, String lastname) {
        AtLink atLink = new AtLink();
        atLink.setAtType("user");
        atLink.setName(lastname);
        atLink.setUserId(userid);
        return atLink;
    }

    //数据取重
    private void addList(List<Long> l1, List<Long> l2) {
        // Appends each element of l2 not already in l1, keeping first-seen order. contains makes
        // this quadratic in list size.
        for (Long l : l2) {
            if (!l1.contains(l)) {
                l1.add(l);
            }
        }
    }

    private void addList(List<Long> l1, Long l) {
        if (!l1.contains(l)) {
            l1.add(l);
        }
    }

    //数据合并到一个集合里
    private List<Long> addAll(List<Long> l1, List<Long> l2, List<Long> receivers) {
        // Union of l1 then l2 with repeats removed, keeping only ids also in receivers. For
        // example, [1,2] and [2,3] with receivers [2,3] give [2,3].
        List<Long> users = new ArrayList<>();
        for (Long l : l1) {
            if (!users.contains(l) && receivers.contains(l)) {
                users.add(l);
            }
        }
        for (Long l : l2) {
            if (!users.contains(l) && receivers.contains(l)) {
                users.add(l);
            }
        }
        return users;
    }
}
