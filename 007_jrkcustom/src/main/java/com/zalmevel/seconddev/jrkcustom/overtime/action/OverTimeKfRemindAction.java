/*
 * For each workflow request named in the parameters, this code works out who should be reminded,
 * can forward the request with a remark whose @ placeholders are expanded, can send an SMS, and
 * posts the request card and remark text into a chat group. execute checks its inputs, loads one
 * row per request through a SQL query on the data set service, then builds a receiver list per row
 * from the current-node operators, developer or tester executors (inactive ones swapped for their
 * superior), optional managers, the creator and always the operator. The group id saved in the
 * row's tempgroupid column lets later runs reuse the same group. api_status becomes 1 only when
 * every row finishes without an early return or exception.
 */
package com.zalmevel.seconddev.jrkcustom.overtime.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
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
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperationResultDto;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 提醒相关流程的开发、测试处理人员：按签字意见转发流程、发送短信，并在聊天群中推送流程和文字消息
 */
@Service("jrkCustom_overTimeKfRemindAction")
public class OverTimeKfRemindAction implements EsbRpcRemoteInterface {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Runs the select and update SQL against the data source group passed in as dataSetGroupId.
     */
    @Autowired
    private DataSetService dataSetService;

    /**
     * Handles employee lookups, SMS, team id lookup and every chat-group call (check, join,
     * create, send).
     */
    @Autowired
    private ImUtilComponent jrkComUtil;

    /**
     * Used only to list the current node's operators of a request.
     */
    @RpcReference
    private WfcGetRequestDataRest wfcGetRequestDataRest;

    /**
     * Used only for the forward call when iszf is "1".
     */
    @RpcReference
    private WfcRequestOperateRest wfcRequestOperateRest;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: 执行 params =》 {}", this.getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<String, Object>();

        // Starts as 0 and stays 0 on every error return or exception; only the line after the
        // request loop sets it to 1.
        apidatas.put("api_status", 0);
        if (params != null) {
            long userId = JrkUtil.getLongValue(params.get("userId"));//当前操作人
            long zfUserId = JrkUtil.getLongValue(params.get("zfUserId"));
            // The parsed id list is joined with commas for the SQL IN clause, e.g. ids 101 and 102
            // give "101,102"; an empty list gives "" and the call returns below.
            String xglc = StringUtils.join(JrkUtil.tranStrToLongList(params.get("xglc")), ",");
            // The remark is passed through delHtml once here and again after placeholder
            // expansion, because getAtName adds anchor markup back in.
            String qzyj = JrkUtil.delHtml(JrkUtil.null2String(params.get("qzyj")));
            String addcreater = JrkUtil.null2String(params.get("addcreater"));
            String sendmessage = JrkUtil.null2String(params.get("sendmessage"));
            String iszf = JrkUtil.null2String(params.get("iszf"));
            String isdevmanager = JrkUtil.null2String(params.get("isdevmanager"));
            String istestmanager = JrkUtil.null2String(params.get("istestmanager"));
            String tenantKey = JrkUtil.null2String(params.get("tenantKey"));
            String dataSetGroupId = JrkUtil.null2String(params.get("dataSetGroupId"));

            // Ids in either of these two lists are kept as executors even when they are not
            // active; see getLeaderIfQuit.
            List<Long> mgrs = JrkUtil.tranStrToLongList(params.get("mgrs"));
            List<Long> modeMgrs = JrkUtil.tranStrToLongList(params.get("modeMgrs"));

            if (userId < 1) {
                log.error("{}:  执行  error =》未获取到当前操作人员userId：{}", this.getClass(), userId);
                apidatas.put("err_msg", this.getClass() + "：未获取到参数userId");
                return apidatas;
            }

            // The operator must exist. This employee is the acting user for the node query, the
            // forward and the SMS.
            SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
            if (employee == null) {
                log.error("{}:  执行  error =》未查询到对应人员userId：{} ", this.getClass(), userId);
                apidatas.put("err_msg", this.getClass() + "：未查询到对应人员");
                return apidatas;
            }
            // An empty tenantKey falls back to the operator's tenant. A supplied one is written
            // into the sentinel context so the later calls run under it.
            if ("".equals(tenantKey)) {
                tenantKey = employee.getTenantKey();
            } else {
                WeaverSentinelContext.setTenantKey(tenantKey);
            }
            if ("".equals(dataSetGroupId)) {
                log.error("{}:  执行  error =》 未获取到流程数据源", this.getClass(), dataSetGroupId);
                apidatas.put("err_msg", this.getClass() + "：未获取到流程数据源dataSetGroupId");
                return apidatas;
            }

            if ("".equals(xglc)) {
                log.error("{}:  执行  error =》 未获取到流程数据源", this.getClass(), dataSetGroupId);
                apidatas.put("err_msg", this.getClass() + "：未获取到流程数据源dataSetGroupId");
                return apidatas;
            }

            // zfE owns the chat group for the existence check, the join and the create. It falls
            // back to the operator when zfUserId is absent or cannot be found.
            SimpleEmployee zfE = null;
            if (zfUserId > 0) {
                zfE = jrkComUtil.getSimpleEmployeeById(zfUserId);
            }
            if (zfE == null) {
                zfE = employee;
            }

            try {
                // A request with several undeleted current-node rows comes back as several rows,
                // so it is processed once per row.
                List<Map<String, Object>> entities = getMainDataByRequestId(dataSetService, dataSetGroupId, xglc, tenantKey);
                for (Map<String, Object> entity : entities) {
                    long id = JrkUtil.getLongValue(entity.get("id"));//用于更新聊天群ID所需
                    long requestId = JrkUtil.getLongValue(entity.get("requestid"));
                    List<Long> kffzr = JrkUtil.strToLongList(JrkUtil.null2String(entity.get("kffzr")));
                    List<Long> kfzxr = JrkUtil.strToLongList(JrkUtil.null2String(entity.get("multiresource5")));
                    List<Long> csfzr = JrkUtil.strToLongList(JrkUtil.null2String(entity.get("csfzr")));
                    List<Long> cszxr = JrkUtil.strToLongList(JrkUtil.null2String(entity.get("mutiresource7")));
                    Long currentNodeid = JrkUtil.getLongValue(entity.get("currentnodeid"));
                    String requestname = JrkUtil.null2String(entity.get("requestname"));
                    Long creater = JrkUtil.getLongValue(entity.get("creater"));//提单人ID
                    Long msg_groupid = JrkUtil.getLongValue(entity.get("tempgroupid"));//所影响的聊天群ID
                    Long workflowId = JrkUtil.getLongValue(entity.get("workflowid"));//流程TYPEID
                    String kfrq = JrkUtil.null2String(entity.get("date2"));
                    String csrq = JrkUtil.null2String(entity.get("date4"));
                    String scrq = JrkUtil.null2String(entity.get("date5"));
                    // When date4 is empty this stays "", and the shared card title ends in empty
                    // parentheses.
                    String timeAppend = "";

                    if (!"".equals(csrq)) {
                        timeAppend = "预计交付日期：" + csrq;
                    }

                    kfzxr = getLeaderIfQuit(kfzxr, modeMgrs, mgrs);//非在职的执行人替换为其上级
                    cszxr = getLeaderIfQuit(cszxr, modeMgrs, mgrs);

                    // Node type decides which executors are added: type 2 adds test executors;
                    // types 1, 3 and 4 add developer executors. getNodeType only returns 1 to 4,
                    // so one of the two lists is always added.
                    int nodetype = getNodeType(currentNodeid, params);
                    log.info("{}:  call  requestid:{}  nodetype:{}", this.getClass(), requestId, nodetype);
                    //开发节点按开发日期判断是否延期，其余节点按预计交付日期判断
                    String groupname = getGroupname(nodetype == 1 ? kfrq : csrq);
                    //消息推送群成员
                    List<Long> temp_receiverIds = getKfCsOperators(requestId, employee);

                    if (nodetype == 2) {
                        addList(temp_receiverIds, cszxr);//当节点类型为测试
                    } else if (nodetype == 1 || nodetype == 3 || nodetype == 4) {
                        addList(temp_receiverIds, kfzxr);//当节点类型为开发及其他节点
                    }

                    if ("1".equals(isdevmanager)) {
                        addList(temp_receiverIds, kffzr);//接收开发负责人消息
                    }

                    if ("1".equals(istestmanager)) {
                        addList(temp_receiverIds, csfzr);//接收测试负责人消息
                    }

                    // A request with no receivers at this point gets no forward, SMS or group
                    // message. The creator and operator are added only after this check, so on
                    // their own they never trigger one.
                    if (temp_receiverIds.size() > 0) {
                        if ("1".equals(addcreater)) {
                            addList(temp_receiverIds, creater);//接收提单人消息
                        }

                        addList(temp_receiverIds, userId);//接收操作人自己消息（强制）

                        List<Long> receiverIds = new ArrayList<Long>();
                        List<SimpleEmployee> receivers = new ArrayList<SimpleEmployee>();
                        SimpleEmployee emp;

                        // Keeps the first occurrence of each id that resolves to an employee, so
                        // receiverIds and receivers stay parallel, ordered and without duplicates;
                        // unknown ids are dropped.
                        for (long receiverId : temp_receiverIds) {
                            emp = jrkComUtil.getSimpleEmployeeById(receiverId);
                            if (emp != null) {
                                if (!receiverIds.contains(receiverId)) {
                                    receivers.add(emp);
                                    receiverIds.add(receiverId);
                                }
                            }
                        }

                        //替换@人员、取得强制意见
                        List<SimpleEmployee> atUsers = new ArrayList<SimpleEmployee>();
                        // atUsers is filled as a side effect with everyone whose @ link was
                        // inserted into the remark.
                        String replace_qzyj = getEmQzyj(qzyj, kffzr, kfzxr, csfzr, cszxr, creater, receiverIds, atUsers);
                        // The chat and SMS text turns the &nbsp; after each mention into a plain
                        // space, then passes it through delHtml. The forward keeps the markup
                        // version.
                        String msg_qzyj = JrkUtil.delHtml(JrkUtil.stringReplace(replace_qzyj, "&nbsp;", " "));

                        if ("1".equals(iszf)) {//以签字意见转发
                            //forward
                            WfcRequestOperateParamDataEntity wfcOperateData = new WfcRequestOperateParamDataEntity();
                            wfcOperateData.setRequestId(requestId);

                            List<Long> temp2_receiverIds = new ArrayList<Long>(receiverIds);
                            // userId is a primitive long, which cannot narrow to int, so this
                            // boxes to Long and calls remove(Object). It removes the operator's id
                            // value rather than an index.
                            temp2_receiverIds.remove(userId);
                            wfcOperateData.setReceiveOperatorInfos(StringUtils.join(temp2_receiverIds, ","));//设置接收人信息

                            // The same expanded remark, wrapped in a paragraph, is used as the
                            // forward remark, the comment content and the IM @ content.
                            wfcOperateData.setRemark("<p>" + replace_qzyj + "</p>");//设置转发意见

                            List<AtLink> atUsersLink = new ArrayList<AtLink>();
                            for (SimpleEmployee atUser : atUsers) {
                                atUsersLink.add(getAtLink(atUser.getId(), atUser.getName()));
                            }

                            Comment comment = new Comment();
                            comment.setAtLinkList(atUsersLink);
                            comment.setContent("<p>" + replace_qzyj + "</p>");
                            comment.setImAtContent("<p>" + replace_qzyj + "</p>");
                            wfcOperateData.setComment(comment);

                            log.info("forward：userId:{} =====   requestId:{}  === receiveOperatorInfos:{}  === atUser.SIZE:{}", employee.getId(), requestId, wfcOperateData.getReceiveOperatorInfos(), atUsers.size());

                            // The result is only logged; a failed forward does not stop the SMS or
                            // group steps.
                            WeaResult<WfcRequestOperationResultDto> forwardResult = wfcRequestOperateRest.doForward(wfcOperateData, employee);
                            log.info("{}: forward result =》 {}", this.getClass(), JSON.toJSONString(forwardResult));
                        }

                        if ("1".equals(sendmessage)) {
                            //send sms
                            int moduleId = JrkUtil.getIntValue(params.get("moduleId"));
                            int eventId = JrkUtil.getIntValue(params.get("eventId"));

                            // SMS is sent only when both ids are positive; otherwise it is logged
                            // and skipped while the rest continues.
                            if (moduleId > 0 && eventId > 0) {
                                Map<String, String> dynamicParams = new HashMap<String, String>();
                                dynamicParams.put("requestId", String.valueOf(requestId));
                                dynamicParams.put("content", msg_qzyj);
                                dynamicParams.put("requestname", requestname);

                                log.info("sms moduleId：{}，eventId：{}", moduleId, eventId);
                                log.info("sms send dynamicParams：{} receiveId：{}", dynamicParams, receivers);

                                jrkComUtil.sendSMS(employee, receivers, tenantKey, moduleId, eventId, dynamicParams);

                            } else {
                                log.error("no moduleId：{} or eventId：{}", moduleId, eventId);
                            }
                        }

                        //群组消息
                        Long cid = jrkComUtil.getCid(tenantKey);
                        // Returning here leaves api_status at 0, even if earlier requests in the
                        // loop were already handled.
                        if (cid == null || cid < 1) {
                            log.error("{}:  执行  error =》租户{}未获取到团队主键", this.getClass(), tenantKey);
                            apidatas.put("err_msg", "未获取到消息接收人");
                            return apidatas;
                        }

                        // An existing, still-present group gets the receivers added. Otherwise a
                        // new group titled with the request name plus the overdue or chat suffix
                        // is created.
                        if (msg_groupid > 0 && jrkComUtil.checkGroupExist(zfE.getId(), cid, msg_groupid)) { // 加群成员
                            jrkComUtil.batchJoinGroup(cid, zfE.getId(), msg_groupid, receiverIds);
                        } else { //创建群组
                            String sharetitle = requestname + groupname;
                            msg_groupid = jrkComUtil.createGroup(cid, zfE.getId(), sharetitle, receiverIds);
                            // The new id is written to the form row before it is checked, so a
                            // non-positive id from createGroup is also stored.
                            updateGroupIdByDataId(dataSetService, dataSetGroupId, msg_groupid, id, tenantKey);
                        }
                        if (msg_groupid <= 0) {
                            log.error("{}:  执行  error =》租户{} 创建聊天群异常", this.getClass(), tenantKey);
                            apidatas.put("err_msg", "创建聊天群异常");
                            return apidatas;
                        }

                        // Overwritten on each processed request, so the result holds the group of
                        // the last one.
                        apidatas.put("msg_groupid", String.valueOf(msg_groupid));

                        //分享流程
                        String sharetitle = requestname + "（" + timeAppend + "）";
                        // Shares the request card first, then the remark text with @ mentions,
                        // both into the same group.
                        jrkComUtil.sendWfMsgToGroup(userId, receiverIds, tenantKey, requestId, sharetitle, String.valueOf(msg_groupid), "req", apidatas);

                        //分享文字
                        jrkComUtil.sendTxtMsgToGroup(Long.valueOf(userId), receiverIds, tenantKey, msg_qzyj, String.valueOf(msg_groupid), atUsers, "txt", apidatas);
                    }

                }

                apidatas.put("api_status", 1);//执行成功

            } catch (Exception e) {
                // Any exception ends processing of the remaining requests and leaves api_status at
                // 0.
                log.error("{}:  执行  error =》 {}", this.getClass(), e.getMessage());
                log.error(e.getMessage(), e);
            }
        }
        log.info("{}:  执行  result =》 {}", this.getClass(), JSON.toJSONString(apidatas));
        return apidatas;
    }

    private List<Map<String, Object>> getMainDataByRequestId(DataSetService dataSetService, String dataSetGroupId, String requestIds, String tenantKey) {
        // Joins the form table to form data, request base and current node. Only undeleted form
        // rows, undeleted current-node rows and the given tenant are returned; requestIds goes in
        // unquoted as the comma list built in execute.
        String sql = "select a.id,b.requestid,a.kffzr,a.multiresource5,a.csfzr,a.mutiresource7,d.nodeid as currentnodeid," +
                "c.requestname,c.creater,a.sxmk,c.workflowid,a.date1,a.date2,a.date3,a.date4,a.date5,a.date6  ,a.tempgroupid " +
                "from fto_62 a inner join wfc_form_data b on a.form_data_id = b.dataid  inner join wfc_requestbase c on b.requestid = c" +
                ".requestid  inner join wfc_currentnode d on d.requestid = b.requestid  where b.requestid  in (" + requestIds + ") and a.is_delete = 0 and d.delete_type = 0" +
                " and a.tenant_key = '" + escapeSql(tenantKey) + "'";
        log.info("{}:  执行  主sql =》 {}", this.getClass(), sql);
        Map<String, Object> map = dataSetService.executeSql(DataSetUtil.getExecuteSqlEntity(sql, dataSetGroupId, SourceType.EXTERNAL));
        List<Map<String, Object>> entities = DataSetUtil.getDataSourceList(map);
        log.info("{}:  执行  result =》 {}", this.getClass(), JSON.toJSONString(entities));
        return entities;
    }

    private void updateGroupIdByDataId(DataSetService dataSetService, String dataSetGroupId, long msgGroupId, long id, String tenantKey) {
        // Stores the chat group id on the single form row found by its primary key, restricted to
        // undeleted rows of the tenant.
        String sql = " update fto_62 set tempgroupid = '" + msgGroupId + "' where id = " + id + "  and is_delete = 0 and tenant_key = '" + escapeSql(tenantKey) + "'";
        log.info("{}:  执行  SQL =》 {}", this.getClass(), sql);
        Map<String, Object> map = dataSetService.executeSql(DataSetUtil.getExecuteSqlEntity(sql, dataSetGroupId, SourceType.EXTERNAL));
        log.info("{}:  执行  result =》 {}", this.getClass(), JSON.toJSONString(map));
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private String escapeSql(String value) {
        // Doubles every single quote so the value stays inside a quoted literal, e.g. O'Neil
        // becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns a new list without duplicates, in first-seen order. Null or non-positive ids and ids
     * with no employee are dropped. Ids in either manager list are kept as is. Active employees
     * are kept. Inactive ones are replaced by their superior, or kept when they have none.
     * Example: [5, 7] with 7 inactive under superior 3 gives [5, 3].
     */
    private List<Long> getLeaderIfQuit(List<Long> userList, List<Long> mkfzr, List<Long> mgr) {
        List<Long> repList = new ArrayList<Long>();
        for (Long userId : userList) {
            if (userId != null && userId > 0) {
                if (mkfzr.contains(userId) || mgr.contains(userId)) {//这两种情况特殊处理
                    if (!repList.contains(userId)) {
                        repList.add(userId);
                    }
                } else {
                    SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
                    if (employee != null) {
                        if (employee.getStatus() == UserStatus.normal) {
                            if (!repList.contains(userId)) {
                                repList.add(userId);
                            }
                        } else {
                            Long leader = employee.getSuperiorId();
                            if (leader != null && leader > 0) {
                                if (!repList.contains(leader)) {
                                    repList.add(leader);
                                }
                            } else {
                                if (!repList.contains(userId)) {
                                    repList.add(userId);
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
     * 获取需要提醒开发测试处理人员（当前节点操作者）
     */
    private List<Long> getKfCsOperators(long requestId, SimpleEmployee employee) {
        List<Long> receivers = new ArrayList<>();

        // Only entries marked as node operators are taken. The list may hold duplicates, which
        // execute removes later.
        List<OperateEntity> operates = wfcGetRequestDataRest.queryCurrentNodeAllOperators(requestId, employee);
        if (operates != null) {
            for (OperateEntity operateEntity : operates) {
                if (OperateRemarkEnum.NODE_OPERATOR == operateEntity.getIsRemark()) {
                    receivers.add(operateEntity.getUserId());
                }
            }
        }

        log.info("{}:  执行  requestid:{} 当前节点操作者为receivers:{}", this.getClass(), requestId, receivers);
        return receivers;
    }

    /**
     * Checks kfnode, csnode, fzrnode and jsnode in that order, so a node listed in several takes
     * the first match. A null, zero or unlisted node falls back to 1.
     */
    private int getNodeType(Long currentNodeid, Map<String, Object> params) {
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
     * 通过日期判断群标题为流程延期提醒还是交流群
     */
    private String getGroupname(String rq) {
        // Parses the date as yyyy-MM-dd and adds one day, so a date of day D counts as overdue
        // from midnight starting day D+1. For D itself the title is still the chat-group one. An
        // empty or unparsable string also gives the chat-group title.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar aCalendar = Calendar.getInstance();
        try {
            aCalendar.setTime(sdf.parse(rq));
            aCalendar.add(Calendar.DATE, 1);
            Date da = aCalendar.getTime();

            if (da != null) {
                if (System.currentTimeMillis() > da.getTime()) {
                    return "流程延期提醒";
                }
            }
        } catch (ParseException e) {
            return "交流群";
        }
        return "交流群";
    }

    private String getEmQzyj(String qzyj, List<Long> kffzr, List<Long> kfzxr, List<Long> csfzr, List<Long> cszxr, Long creater, List<Long> receivers, List<SimpleEmployee> atUsers) {
        if (qzyj == null || "".equals(qzyj)) {

        } else {
            //确定@替换的字符串是否存在
            boolean hasXm = qzyj.indexOf("@项目") > -1;
            boolean hasKf = qzyj.indexOf("@开发") > -1 || qzyj.indexOf("@技术") > -1;
            boolean hasCs = qzyj.indexOf("@测试") > -1;

            String kfnames;
            String csnames;
            String xmnames;
            List<Long> atUserIds = new ArrayList<Long>();

            if (hasKf) {
                List<Long> kfuserids = addAll(kffzr, kfzxr, receivers);
                kfnames = getEmUsername(kfuserids, atUserIds, atUsers);
                // All @开发 and @技术 occurrences get the same concatenated links; an empty kfnames
                // simply deletes the placeholders.
                qzyj = qzyj.replaceAll("@开发", kfnames).replaceAll("@技术", kfnames).replaceFirst("、", "");
            }
            if (hasCs) {
                List<Long> csuserids = addAll(csfzr, cszxr, receivers);
                csnames = getEmUsername(csuserids, atUserIds, atUsers);
                qzyj = qzyj.replaceAll("@测试", csnames).replaceFirst("、", "");
            }
            if (hasXm) {
                xmnames = getEmUsername(creater, atUserIds, atUsers);
                qzyj = qzyj.replaceAll("@项目", xmnames).replaceFirst("、", "");
            }
        }
        return qzyj;
    }

    /**
     * Concatenates one anchor per employee who has a non-empty name and is not yet in atUserIds.
     * It records each one in both lists so later calls skip them.
     */
    private String getEmUsername(List<Long> userids, List<Long> atUserIds, List<SimpleEmployee> atUsers) {
        StringBuffer buffer = new StringBuffer();
        for (Long userid : userids) {
            SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userid);
            if (employee != null) {
                String lastname = JrkUtil.null2String(employee.getName());
                if (lastname != null && !"".equals(lastname) && !atUserIds.contains(userid)) {
                    atUserIds.add(userid);
                    atUsers.add(employee);
                    buffer.append(getAtName(userid, lastname));
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Single-id form used for the creator; it returns "" when the employee is missing, nameless or
     * already mentioned.
     */
    private String getEmUsername(Long userid, List<Long> atUserIds, List<SimpleEmployee> atUsers) {
        SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userid);
        if (employee != null) {
            String lastname = JrkUtil.null2String(employee.getName());
            if (lastname != null && !"".equals(lastname) && !atUserIds.contains(userid)) {
                atUserIds.add(userid);
                atUsers.add(employee);
                return getAtName(userid, lastname);
            }
        }
        return "";
    }

    private String getAtName(Long userid, String lastname) {
        // Builds the editor's user-mention anchor carrying the id in data-id, followed by a
        // non-breaking space that execute later turns into a plain space.
        return "<a pluginname=\"at\" data-type=\"user\" data-id=\"" + String.valueOf(userid) + "\" contenteditable=\"false\">@" + lastname + "</a>&nbsp;";
    }

    /**
     * Plain user mention for the forward comment, built from each employee in atUsers.
     */
    private AtLink getAtLink(Long userid, String lastname) {

        AtLink atLink = new AtLink();
        atLink.setAtType("user");
        atLink.setName(lastname);
        atLink.setUserId(userid);

        return atLink;
    }

    /**
     * Appends only values not already present, so l1 keeps its order and gains no duplicates.
     */
    private void addList(List<Long> l1, List<Long> l2) {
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

    /**
     * Merges both lists in order without duplicates, keeping only ids that appear in receivers.
     * Example: l1 [1, 2], l2 [2, 3] with receivers [2, 3] gives [2, 3].
     */
    private List<Long> addAll(List<Long> l1, List<Long> l2, List<Long> receivers) {
        List<Long> users = new ArrayList<Long>();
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
