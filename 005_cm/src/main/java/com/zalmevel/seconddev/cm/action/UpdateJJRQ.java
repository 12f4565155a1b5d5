/*
 * Sends a project manager a notice with the date by which a submitted issue is expected to be
 * solved. It reads tzrq, the two date fields, the linked request and mutiresource1 from the fto_83
 * row of the request. It sends a message only when tzrq is "0", at least one date is present and
 * the linked request is neither empty nor "0". The actual date sjsjrq is used first, with wtsjjjrq
 * as the fallback. The response is "1" whether or not anything was sent, and exceptions inside the
 * try are only logged.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.SmsSaveAndSendUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 向项目经理发送问题解决日期的消息提醒
 *
 */
@Service("esbRpcRemoteImpl_updateJJRQ")
public class UpdateJJRQ implements EsbRpcRemoteInterface{

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private SmsSaveAndSendUtil smsSaveAndSendUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    private static final Logger log = LoggerFactory.getLogger(UpdateJJRQ.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        // The workflow id is read and its result discarded; nothing below uses it.
        Util.null2String(params.get("workflowid"));
        String requestid = Util.null2String(params.get("requestid"));
        String tzrq = "";
        String wtsjjjrq = "";
        String sjsjrq = "";
        String wtrequestid = "";
        String xmjl = "";

        // This lookup sits outside the try, so a failure here propagates to the caller instead of
        // yielding "1".
        String dataId = requestIdUtil.getDataId(requestid);
        try{
            String sql = "select request,tzrq,wtsjjjrq,sjsjrq,mutiresource1 from fto_83 where id = ?";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql,new Object[]{dataId});
            // When no row is found, every field stays "", so tzrq is not "0" and nothing is sent.
            if(rowMap!=null) {
                tzrq = Util.null2String(rowMap.get("tzrq"));
                wtsjjjrq = Util.null2String(rowMap.get("wtsjjjrq"));
                sjsjrq = Util.null2String(rowMap.get("sjsjrq"));
                xmjl = Util.null2String(rowMap.get("mutiresource1"));
                wtrequestid = Util.null2String(rowMap.get("request"));
            }
            if("0".equals(tzrq)){
                log.info("wtsjjjrq:{},sjsjrq:{},wtrequestid:{},wtrequestid:{}",wtsjjjrq,sjsjrq,wtrequestid,wtrequestid);
                // The send is skipped when both dates are empty, or when the linked request is
                // missing or "0"; the empty branch is that skip.
                if(("".equals(wtsjjjrq)&&"".equals(sjsjrq))||"".equals(wtrequestid)||"0".equals(wtrequestid))
                {

                }else{
                        String message = "";
                        // Example: with sjsjrq "" and wtsjjjrq set, the message carries wtsjjjrq;
                        // when both are set, sjsjrq wins.
                        String date = sjsjrq;
                        if ("".equals(date)) {
                            date = wtsjjjrq;
                        }
                        String tohrm = xmjl;
                        // The raw mutiresource1 value is passed as the recipient id, and the
                        // recipient's name opens the message.
                        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(tohrm);
                        message = simpleEmployee.getName() + "：您好！您提交的" + requestid + "解决难度较大，我们将尽全力在(" + date + ")处理完成，请您谅解！";
                        log.info("tohrm:{},message:{}", tohrm, message);
                        smsSaveAndSendUtil.sendBaseMsg(message, simpleEmployee);
                }
            }
        }catch (Exception e){
            log.error("===:{}", e);
        }

        // Always reports success, even when the send was skipped or an exception was logged.
        res.put("message", "1");//成功状态
        return res;
    }
}
