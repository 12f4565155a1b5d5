/*
 * Checks the caller's code, then sends an IM text message either to a group or to individual users
 * through ImUtilComponent, using a fixed tenant key. execute takes receiver ids and @-mention ids
 * as comma-separated strings and resolves each mention to a SimpleEmployee through
 * HrmCommonRpcUtil. A positive group id selects group delivery; any other value selects personal
 * delivery. executeByUserName instead turns comma-separated usernames into employee ids with one
 * SQL lookup per name through CmDataQueryUtil, then sends personal messages. In both methods a
 * failed lookup is logged and that user is skipped, while a failure in the send call itself
 * propagates to the caller.
 */
package com.zalmevel.seconddev.cm.component.papi;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CMCheckUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.ImParamVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmPapiComponent {

    private static final Logger log = LoggerFactory.getLogger(EmPapiComponent.class);
    @Autowired
    ImUtilComponent imUtilComponent;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    /**
     * Reads every field through Util.null2String before use, so later blank checks and splits work
     * on strings rather than on null.
     */
    public WeaResult execute(ImParamVO imParamVO) throws Exception {
        String code = Util.null2String(imParamVO.getCode());
        // The code check runs before anything else is read or sent, so a rejected code throws and
        // no message goes out.
        if(!CMCheckUtil.checkCode(code)){
            throw new RuntimeException("you hava no right to connect this url!");
        }
        String creator = Util.null2String(imParamVO.getCreator());
        String creatorLoginId  = Util.null2String(imParamVO.getCreatorLoginId());
        String groupname = Util.null2String(imParamVO.getGroupname());

        String receivers = Util.null2String(imParamVO.getReceivers());
        String receiverLoginIds = Util.null2String(imParamVO.getReceiverLoginIds());
        String receiverLastName = Util.null2String(imParamVO.getReceiverLastName());

        String remark = Util.null2String(imParamVO.getRemark());

        String atUserids = Util.null2String(imParamVO.getAtUserids());
        String atUserLoginIds = Util.null2String(imParamVO.getAtUserLoginIds());
        String atLastName = Util.null2String(imParamVO.getAtLastName());

        String groupid = Util.null2String(imParamVO.getGroupid());
        String operation = Util.null2String(imParamVO.getOperation());
        String projectName = Util.null2String(imParamVO.getProjectName());
        String isnogroup = Util.null2String(imParamVO.getIsnogroup());
        // 群组会话模式
        isnogroup = StringUtils.isBlank(isnogroup) ? "0" : isnogroup;
        if(operation.equals("dependencyCheckRemind")){
        }

        long sender = Util.getLongValue(creator);
        // Only a value greater than zero sends the message to the group below; every other value
        // falls through to personal delivery.
        long groupIdLong = Util.getLongValue(groupid);
        List<Long> receiverList = new ArrayList<>();
        if(StringUtils.isNotBlank(receivers)){
            // Each comma-separated token is converted to a long in input order, e.g. "101,102"
            // gives [101, 102]; a blank receivers string leaves the list empty rather than null.
            receiverList = Arrays.stream(receivers.split(",")).map(item -> Util.getLongValue(item)).collect(Collectors.toList());
        }

        // 获取租户编码
        String tenantKey = "t7akvdnf84";

        String txtMsg = remark;
        List<SimpleEmployee> atUsers = new ArrayList<>();
        if(StringUtils.isNotBlank(atUserids)){
            String[] atUsersArr = atUserids.split(",");
            // Each mention id gets its own lookup, so one failing id is logged and dropped while
            // the others are still added, keeping their input order.
            for(String receiver : atUsersArr){
                // 此处代表receiver 为id
                try {
                    SimpleEmployee simpleEmployee = this.hrmCommonRpcUtil.getSimpleEmployee(receiver);
                    atUsers.add(simpleEmployee);
                }catch(Exception e){
                    log.error("{}",e);
                }
            }
        }

        String retKey = "";
        Map<String, Object> apidatas = new HashMap<>();
        boolean isFinished = false;
        // Group delivery needs a positive group id; the personal branch ignores groupid and the
        // resolved @-mentions.
        if(groupIdLong > 0){
            // 如果为群消息，呼呼到任务相关群人员
            if(isFinished){
                this.addToGroup(groupIdLong,tenantKey,receiverList);
            }
            // Passes the raw groupid string alongside the parsed receivers and the resolved
            // mention list, so the group message can carry @-mentions.
            this.imUtilComponent.sendTxtMsgToGroup(sender, receiverList, tenantKey, txtMsg, groupid,atUsers, retKey, apidatas);
        }else{
            this.imUtilComponent.sendTxtMsgToPersonal(sender, receiverList, tenantKey, txtMsg, retKey, apidatas);
        }
        // Returns "ok" once the chosen send call returns; it does not report how many receivers or
        // mentions were resolved.
        return WeaResult.success("ok");
    }

    private void addToGroup(Long groupid, String tenantKey, List<Long> receiverList) throws Exception{
        // 如果组内非任务执行人，需要组内成员加入到成员范围
        List<Long> groupMemberList = new ArrayList<>();
        List<Long> receivers = (List<Long>)org.apache.commons.collections4.CollectionUtils.subtract(receiverList, groupMemberList);
        Long cid = this.imUtilComponent.getCid(tenantKey);
        String creator = this.imUtilComponent.queryGroupInfo(groupid);
        if(CollectionUtils.isNotEmpty(receivers)){
            // 批量加入现有群组成员
            this.imUtilComponent.batchJoinGroup(cid, Util.getLongValue(creator), groupid, receivers);
        }
    }

    /**
     * 发送个人消息，通过用户名
     *
     * @param imParamVO
     * @return
     */
    public WeaResult executeByUserName(ImParamVO imParamVO) throws Exception {
        // The same code check as execute guards this entry, and it throws before any lookup runs.
        String code = Util.null2String(imParamVO.getCode());
        if(!CMCheckUtil.checkCode(code)){
            throw new RuntimeException("you hava no right to connect this url!");
        }
        String creator = Util.null2String(imParamVO.getCreator());
        long sender = Util.getLongValue(creator);

        String remark = Util.null2String(imParamVO.getRemark());

        String txtMsg = remark;

        // Usernames come from the atLastName field, not from receivers or receiverLoginIds.
        String usernames = Util.null2String(imParamVO.getAtLastName());
        List<Long> receiverList = new ArrayList<>();

        // 获取租户编码
        String tenantKey = "t7akvdnf84";
        // 查询接收人租户id： select id from employee where username = ? and tenant_key =?
        String queryEmpIdByUserName = "select id from employee where username = ? and tenant_key = ? and type = 'inside'";
        if(StringUtils.isNotBlank(usernames)){
            String[] userNameArr = usernames.split(",");
            for(String username : userNameArr){
                try {
                    Object[] queryParams = new Object[]{username,tenantKey};
                    // Runs the select once per username, with parameters in placeholder order
                    // (username, then tenant key), and reads the rows from the "records" entry of
                    // the returned map.
                    Map<String, Object> execute = cmDataQueryUtil.executeUpdate(queryEmpIdByUserName, tenantKey, SourceType.EXTERNAL, "690737887865896960", queryParams);
                    List<Map<String, Object>> result = (List<Map<String, Object>>) execute.get("records");
                    // Uses only the first row's id; when no employee matches, get(0) throws, the
                    // catch logs it, and that username is left out of the receiver list.
                    Long empId = Long.valueOf(String.valueOf(result.get(0).get("id")));
                    receiverList.add(empId);
                }catch (Exception e){
                    log.error(e.getMessage(),e);
                }
            }
        }

        String retKey = "";
        Map<String, Object> apidatas = new HashMap<>();

        // Still sends when no username resolved, so the receiver list passed here may be empty.
        this.imUtilComponent.sendTxtMsgToPersonal(sender, receiverList, tenantKey, txtMsg, retKey, apidatas);
        return WeaResult.success("ok");
    }
}
