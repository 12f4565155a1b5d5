/*
 * Sends two reminders with the delivery date of a version upgrade: one to the submitter and one to
 * the submitter's first direct superior. It reads the submitter, the customer, the development
 * lead id (kffzr) and the date (kfcsrq) from the fto_94 row of the request. The developer name
 * shown in the message comes from the name param, and only when kffzr is non-empty. Placeholder
 * words in fixed templates are filled with `String.replace`. All exceptions are swallowed and the
 * response is always "1".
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
 * 版本升级交付日期提醒
 *
 */
@Service("esbRpcRemoteImpl_upgradeRemindAction2")
public class UpgradeRemindAction2 implements EsbRpcRemoteInterface{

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
        try {
            // The placeholders are name1, name2, customername, date and devname, and the
            // replacement order below keeps overlapping words apart.
            String message = "name1,您好！您提交的【customername】客户的版本升级的交付日期为：【date】,如有疑问，请和devname联系!";
            String message2 = "name2，您好！name1提交的【customername】客户的版本升级的交付日期为：【date】,如有疑问，请和devname联系!";

            String requestid = params.get("requestid").toString();

            String dataId = requestIdUtil.getDataId(requestid);
            String createrid = "";
            String customer = "";
            String customername = "";
            String devid = "";
            String devname = "";
            String date = "";
            String sql = "select * from fto_94 where id = ?";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
            // Any of these four columns being null makes `toString` throw, which ends the call
            // silently with "1" and nothing sent.
            if (rowMap != null) {
                createrid = rowMap.get("resource_n").toString();
                customer = rowMap.get("Customer").toString();
                devid = rowMap.get("kffzr").toString();
                date = rowMap.get("kfcsrq").toString();
            }
            // After `toString`, devid cannot be null here; only an empty value leaves devname as
            // "".
            if (devid != null && !"".equals(devid)) {
                // The developer name is taken from the request params, not looked up from devid;
                // if the param is absent, devname is null and the later `replace` call throws
                // NullPointerException, so no message is sent.
                devname = (String) params.get("name");
            }

            if ("".equals(createrid)) {
                // A missing createrid param becomes the string "null", which fails in
                // `Long.valueOf` below.
                createrid = "" + params.get("createrid");
            }

            SimpleEmployee se = hrmRemoteEmployeeService.get(Long.valueOf(createrid));
            //经理
            List<Long> directSuperIds = hrmCommonRpcUtil.getDirectSuperIds(se.getTenantKey4Im(), Long.valueOf(createrid));
            String name = Util.null2String(se.getName());//本人姓名
            // The mobile values are read and dropped; delivery goes through the employee objects.
            Util.null2String(se.getMobile());
            SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(String.valueOf(directSuperIds.get(0)));
            String managername = Util.null2String(simpleEmployee.getName());//经理姓名
            Util.null2String(simpleEmployee.getMobile());

            //客户名称
            if (!"".equals(customer)) {
                // Without a customer id, customername stays "" and the template shows empty
                // brackets.
                customername = customerInfoComInfo.getCustomerInfoname("" + customer);
            }

            String tempmessage = message;
            // devname is replaced before name1 is filled in, so the "name" inside "devname" is
            // never touched by a name replacement.
            tempmessage = tempmessage.replace("customername", customername).replace("date", date).replace("devname", devname);
            String messagetemp = tempmessage.replace("name1", name);
            // The submitter is messaged first, so a failure while preparing the manager's message
            // does not undo this send.
            smsSaveAndSendUtil.sendBaseMsg(messagetemp, se);

            String tempmessage2 = message2;
            // name2 gets the manager's name and name1 the submitter's; they are distinct tokens,
            // so the order between them does not matter here.
            tempmessage2 = tempmessage2.replace("customername", customername).replace("date", date).replace("devname", devname).replace("name2", managername);
            String messagetemp2 = tempmessage2.replace("name1", name);
            smsSaveAndSendUtil.sendBaseMsg(messagetemp2, simpleEmployee);
        }catch (Exception e){
        }
        // The status is always "1", whether or not either message went out.
        Map<String, Object> res = new HashMap<>();
        res.put("message", "1");//成功状态
        return res;
    }

}
