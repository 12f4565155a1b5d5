/*
 * Sends two reminder messages about the workload of a version upgrade: one to the person recorded
 * as the submitter and one to that person's first direct superior. It reads the submitter id, the
 * customer id and the workload (desc3) from the fto_94 row of the request, falling back to the
 * createrid param when the submitter is empty. It looks up both people and the customer name, then
 * fills placeholder words in fixed templates with `String.replace`. Every exception is swallowed
 * and the response is always "1", so a failed send is not visible to the caller.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.common.hrm.remote.HrmRemoteEmployeeService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.SmsSaveAndSendUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
*版本升级工作量提醒
*
 */
@Service("esbRpcRemoteImpl_upgradeRemindAction1")
public class UpgradeRemindAction1 implements EsbRpcRemoteInterface{

    @RpcReference
    private HrmRemoteEmployeeService hrmRemoteEmployeeService;
    @Autowired
    private SmsSaveAndSendUtil smsSaveAndSendUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CustomerInfoComInfo customerInfoComInfo;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        try{
            // The placeholders are the literal words name, name1, customername and workcount, and
            // the order of the replacements below depends on how they overlap.
            String message = "name，您好！您提交的【customername】客户的版本升级工作量为：workcount人天，请尽快确认并及时提交流程！";
            String message2 = "name1，您好！name提交的【customername】客户的版本升级工作量为：workcount人天，请尽快确认并及时提交流程！";

            String requestid = params.get("requestid").toString();
            String createrid = "";//本人
            String customer = "";
            String customername = "";
            String workcount = "";

            String dataId = requestIdUtil.getDataId(requestid);
            String sql = "select * from fto_94 where id = ?";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
            if(rowMap!=null){
                // `toString` on a null column throws; the empty catch swallows it, so no message
                // is sent and the call still returns "1".
                createrid = rowMap.get("resource_n").toString();
                customer = rowMap.get("Customer").toString();
                workcount = rowMap.get("desc3").toString();
            }
            if("".equals(createrid)) {
                // Concatenating a missing param yields "null", which `Long.valueOf` below rejects,
                // ending the call silently.
                createrid = ""+params.get("createrid");
            }

            SimpleEmployee se = hrmRemoteEmployeeService.get(Long.valueOf(createrid));
            //经理
            List<Long> directSuperIds = hrmCommonRpcUtil.getDirectSuperIds(se.getTenantKey4Im(), Long.valueOf(createrid));
            String name = Util.null2String(se.getName());//本人姓名
            // The mobile numbers are read and discarded; messages go to the employee objects
            // instead.
            Util.null2String(se.getMobile());
            SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(String.valueOf(directSuperIds.get(0)));
            String managername = Util.null2String(simpleEmployee.getName());//经理姓名
            Util.null2String(simpleEmployee.getMobile());

            //客户名称
            if(!"".equals(customer)){
                // The customer id is turned into a display name; when the id is empty, the name
                // stays "".
                customername = customerInfoComInfo.getCustomerInfoname(""+customer);
            }

            String tempmessage = message;
            // customername must be replaced before name; otherwise the "name" inside
            // "customername" would be overwritten first and the customer placeholder lost.
            tempmessage = tempmessage.replace("customername",customername).replace("workcount",workcount);
            String messagetemp = tempmessage.replace("name",name);
            // The submitter's message is sent before the manager's, so a failure while building
            // the second still leaves the first sent.
            smsSaveAndSendUtil.sendBaseMsg(messagetemp,se);

            String tempmessage2 = message2;
            // name1 must be replaced before name, since "name" is a substring of "name1"; for
            // example, replacing name first would turn "name1" into the submitter's name followed
            // by "1".
            tempmessage2 = tempmessage2.replace("customername",customername).replace("workcount",workcount).replace("name1",managername);
            String messagetemp2 = tempmessage2.replace("name",name);
            smsSaveAndSendUtil.sendBaseMsg(messagetemp2,simpleEmployee);
        }catch (Exception e){
        }

        // The status is "1" even when the try block failed part way through.
        Map<String, Object> res = new HashMap<>();
        res.put("message", "1");//成功状态
        return res;
    }

}
