/*
 * Computes how long a work order has been open against a day threshold, returns those figures, and
 * sends an SMS reminder when the order is overdue or the caller asks for an "about to be overdue"
 * reminder. execute checks userId, resolves the tenant, fills in defaults for yqts and remindType,
 * then hands off to doExternalWorkOrderRemind. That method builds the result map, picks a template
 * with getMessageMode, fills it with getMessage, resolves receivers with getReceivers and calls
 * sendMsg. api_status stays 0 unless doExternalWorkOrderRemind returns a map.
 */
package com.zalmevel.seconddev.jrkcustom.supplier.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.context.WeaverSentinelContext;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.mc.api.async.AsyncSystemMessageRest;
import com.zalmevel.mc.api.entity.MessageChannelEnum;
import com.zalmevel.mc.api.entity.SendMessageEntity;
import com.zalmevel.mc.api.entity.UserEntity;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("jrkCustom_externalWorkOrderRemindAction")
public class ExternalWorkOrderRemindAction implements EsbRpcRemoteInterface {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private AsyncSystemMessageRest asyncSystemMessageRest;
    @Autowired
    private ImUtilComponent jrkComUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: 执行 params =》 {}", this.getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<>();
        // api_status becomes 1 only after doExternalWorkOrderRemind returns a non-null map, so
        // every early return, and a null params map, leaves it at 0.
        apidatas.put("api_status", 0);
        if (params != null) {
            long userId = JrkUtil.getLongValue(params.get("userId"));
            String tenantKey = JrkUtil.null2String(params.get("tenantKey"));
            // A userId below 1 (missing or not a number, as read by getLongValue) stops the call
            // before any tenant lookup.
            if (userId < 1) {
                log.error("{}:  执行  error =》未获取到当前操作人员userId：{}", this.getClass(), userId);
                apidatas.put("err_msg", this.getClass() + "：未获取到参数userId");
                return apidatas;
            }
            // Without a passed tenantKey, the tenant comes from the operator's employee record.
            // Only an explicitly passed key is set into WeaverSentinelContext.
            if ("".equals(tenantKey)) {
                SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
                if (employee == null) {
                    log.error("{}:  执行  error =》未获取到租户信息tenantKey：{} ", this.getClass(), tenantKey);
                    apidatas.put("err_msg", this.getClass() + "：未获取到参数tenantKey");
                    return apidatas;
                } else
                    tenantKey = employee.getTenantKey();
            } else {
                WeaverSentinelContext.setTenantKey(tenantKey);
            }
            int yqts = JrkUtil.getIntValue(params.get("yqts"));
            // A missing or non-positive yqts falls back to a two-day threshold, so yqts=0 becomes
            // 2.
            yqts = yqts < 1 ? 2 : yqts;
            // remindType defaults to 0. Only the value 1 selects the "about to be overdue"
            // templates and forces a send regardless of the day count.
            int remindType = JrkUtil.getIntValue(params.get("remindType"), 0);
            Map<String, Object> result = doExternalWorkOrderRemind(userId, tenantKey, yqts, remindType, params);
            // null means the delegate rejected the record (short cjrq or empty wtfzr). The
            // response then has api_status 0 and no err_msg.
            if (result == null) {
                return apidatas;
            }
            apidatas.putAll(result);
            apidatas.put("api_status", 1);
        }
        return apidatas;
    }

    /**
     * @param userId     用户id
     * @param tenantKey  当前租户
     * @param defytqs    默认延期提醒天数
     * @param remindType 提醒类型 0非即将延期 1即将延期
     * @param params     传参
     */
    private Map<String, Object> doExternalWorkOrderRemind(long userId, String tenantKey, int defytqs, int remindType, Map<String, Object> params) {

        String id = JrkUtil.null2String(params.get("id"));
        String bt = JrkUtil.null2String(params.get("bt"));
        String cjrq = JrkUtil.null2String(params.get("cjrq"));
        String wtcljb = JrkUtil.null2String(params.get("wtcljb"));
        String wtfzr = JrkUtil.null2String(params.get("wtfzr"));

        log.info("id =" + id + " bt=" + bt + " cjrq=" + cjrq + " wtcljb=" + wtcljb + " wtfzr=" + wtfzr);
        // cjrq needs at least 10 characters. Anything longer, such as a date followed by a time,
        // is cut to its first 10 characters before the day count.
        if (cjrq.length() < 10) {
            log.error("id =" + id + " bt=" + bt + " 提交日志格式错误");
            return null;
        }
        if(cjrq.length()>10){
            cjrq = cjrq.substring(0,10);
        }

        if ("".equals(wtfzr)) {
            log.error("id =" + id + " bt=" + bt + " 当前问题负责人错误");
            return null;
        }

        String currentTime = JrkUtil.getCurrentDateString();
        int deffDays = JrkUtil.dateInterval(cjrq, currentTime);
        // With defytqs 2 and deffDays 5, externalDays = 5-2+1 = 4 and noExternalDays = 0. With
        // deffDays 1, externalDays = 0 and noExternalDays = 2-1 = 1. With deffDays 2, externalDays
        // = 1, so reaching the threshold already counts as one overdue day.
        int externalDays = getDiffNum(deffDays, defytqs, 1);  // 延期多少天
        int noExternalDays = getDiffNum(defytqs, deffDays, 0);

        Map<String, Object> result = new HashMap<>();
        result.put("id", id);
        result.put("tjts", deffDays);
        result.put("yqts",  externalDays);
        result.put("sfyq", noExternalDays);
        // Neither day count can be negative, because getDiffNum clamps at 0, so yqms is either
        // "N天后延期" or "已延期".
        result.put("yqms", getyqztZW(noExternalDays));

        SimpleEmployee sender = jrkComUtil.getSimpleEmployeeById(userId);
        // The sender, template, message and receivers are resolved even when the check below
        // decides not to send.
        String messageMode = getMessageMode(params, remindType);
        String message = getMessage(messageMode,bt,externalDays);
        List<SimpleEmployee> receivers = getReceivers(wtfzr);
        // A send needs either at least one overdue day or remindType 1, plus positive moduleId and
        // eventId. The result map is returned whether or not an SMS goes out.
        if (externalDays > 0 || remindType == 1) {

            int moduleId = JrkUtil.getIntValue(params.get("moduleId"));
            int eventId = JrkUtil.getIntValue(params.get("eventId"));
            if (moduleId > 0 && eventId > 0)
                sendMsg(id,sender,receivers,moduleId,eventId,message,tenantKey);
            else
                log.error("未获取到短信消息模块Id：{}或者事件Id：{}",moduleId,eventId);
        } else {
            log.info("data id:{} externalDays:{}, remindType :{} not need send",id,externalDays,remindType);
        }
        return result;
    }

    /**
     * A negative difference is clamped to 0 without the deviation; otherwise the deviation is
     * added. For example, (3,5,1) gives 0 and (5,3,1) gives 3.
     */
    private int getDiffNum(int num1, int num2, int deviation) {
        int num = num1 - num2;
        if (num < 0) {
            num = 0;
        } else {
            num += deviation;
        }
        return num;
    }
    /**
     * Ids parsed from the wtfzrs string with no employee record are logged and skipped, so the
     * returned list can be empty.
     */
    private List<SimpleEmployee> getReceivers(String wtfzrs){
        List<Long> wtfzrList = JrkUtil.strToLongList(wtfzrs);
        List<SimpleEmployee> receivers = new ArrayList<>();
        for (Long wtfzr : wtfzrList) {
            SimpleEmployee receiver = jrkComUtil.getSimpleEmployeeById(wtfzr);
            if (receiver != null)
                receivers.add(receiver);
            else
                log.error("用户Id：{}没有获取到用户信息",wtfzr);
        }
        return receivers;
    }
    /**
     * Returns true only when the message service answers with code 200. If the operator's record
     * was not found, the system user is used as sender, under the passed tenant.
     */
    private boolean sendMsg(String id, SimpleEmployee sender,List<SimpleEmployee> receivers,int moduleId ,int eventId,String message,String tenantKey) {
        UserEntity senderEntity = null;
        if (sender != null) {
            senderEntity = new UserEntity(sender.getId(), sender.getName(), null, sender.getTenantKey());
        } else {
            senderEntity = new UserEntity(UserEntity.SYSTEM_USER.getEmployeeId(), UserEntity.SYSTEM_USER.getName(), UserEntity.SYSTEM_USER.getI18nKey(),null, tenantKey);
        }
        List<UserEntity> receiverEnityList = new ArrayList<>();
        // Receivers without a mobile number are dropped, since the message goes only over the SMS
        // channel.
        for (SimpleEmployee receiver : receivers) {
            String mobile = JrkUtil.null2String(receiver.getMobile());
            if (!"".equals(mobile)) {
                receiverEnityList.add(new UserEntity().setEmployeeId(receiver.getId()).setPhone(mobile).setTenantKey(tenantKey));
            } else
                log.error("用户ID:{}没有获取到手机号码",receiver.getId());
        }
        boolean success = false;
        // With no receiver left, the service is not called and the result stays false.
        if (receiverEnityList.size() > 0) {
            SendMessageEntity smg = new SendMessageEntity();

            smg.setModuleId(moduleId);
            smg.setEventId(eventId);
            smg.setSender(senderEntity);
            Map<String, String> params = new HashMap<>();
            params.put("content",message);
            smg.setDynamicParams(params);
            smg.setReceivers(receiverEnityList);
            Set<MessageChannelEnum> channels = new HashSet<>();
            channels.add(MessageChannelEnum.SMS);
            smg.setChannels(channels);
            // Exceptions from the message service are logged and swallowed, so the caller sees
            // false rather than an error.
            try {

                log.info("data id:{} send params:{}", id, JSONObject.toJSONString(smg));
                WeaResult<Long> result = asyncSystemMessageRest.sendMsg(smg);
                success = result != null ? result.getCode() == 200 : false;
                log.error("data id:{} send result:{}", id, JSONObject.toJSONString(result));
            } catch (Exception e) {
                log.error("data id:" + id + " send result:", e);
            }

        } else {
            log.info("data id:{} no receiver,sms not send ", id);
        }
        return success;
    }

    /**
     * The lookup runs per remindType: first the record's own template, then the default template
     * parameter, then a built-in text. The result is therefore never empty.
     */
    private String getMessageMode(Map<String, Object> params,int remindType){

        String id = JrkUtil.null2String(params.get("id"));
        // 即将延期提醒模板
        String jjtxmb = JrkUtil.null2String(params.get("jjtxmb"));
        // 延期提醒模板
        String yqtxmb = JrkUtil.null2String(params.get("yqtxmb"));
        // 默认即将延期提醒模板
        String defjjtxmb = JrkUtil.null2String(params.get("defjjtxmb"));
        // 默认延期提醒模板
        String defyqtxmb = JrkUtil.null2String(params.get("defyqtxmb"));
        log.info("id =" + id + " jjtxmb=" + jjtxmb + " yqtxmb=" + yqtxmb + " defjjtxmb=" + defjjtxmb+ " defyqtxmb=" + defyqtxmb);

        String messageMode = remindType == 1 ? jjtxmb :yqtxmb ;
        if("".equals(messageMode)){
            messageMode = remindType == 1 ? defjjtxmb :defyqtxmb ;
        }
        if("".equals(messageMode)){
            messageMode = remindType == 1 ?  "外部工单《{bt}》非常紧急，请尽快安排处理！"
                    :"外部工单《{bt}》已经延期{yqts}天，请您关注！" ;
        }
        return messageMode;
    }
    private String getMessage(String messageMode,String bt,int externalDays){
        if("".equals(messageMode)){
            messageMode = "问题《{bt}》已经延期{yqts}天，请您关注！";
        }
        // Placeholders are plain text replacements. For example, "《{bt}》已经延期{yqts}天" with bt "A"
        // and externalDays 4 gives "《A》已经延期4天".
        return messageMode.replace("{bt}",bt).replace("{yqts}",String.valueOf(externalDays));
    }

    /**
     * A positive count gives "N天后延期", and zero gives "已延期".
     */
    private String getyqztZW(int day){
        if(day > 0){
            return day+"天后延期";
        }
        return "已延期";
    }
}
