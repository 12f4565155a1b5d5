/*
 * Opens or reuses an IM group chat for a record and posts a card message about that record into
 * it. execute reads ids and texts from params, turns the gnms description into plain text with
 * delHtml, and builds a de-duplicated receiver list. It then resolves the tenant and its cid,
 * checks for or creates the group through ImUtilComponent, and sends through
 * AssembleMsgRest.sendMultiMsg. delHtml chains toExcel (itself using toScreen), two tag regexes
 * and HTMLtoTxt.
 */
package com.zalmevel.seconddev.jrkcustom.supplier.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.context.WeaverSentinelContext;
import com.zalmevel.em.msg.api.dto.MsgEntity;
import com.zalmevel.em.msg.api.rest.AssembleMsgRest;
import com.zalmevel.em.msg.api.vo.ImUserVo;
import com.zalmevel.em.msg.api.vo.MsgDataInfoVo;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("jrkCustom_initiateGroupChatAction")
public class InitiateGroupChatAction implements EsbRpcRemoteInterface {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    @RpcReference
    private AssembleMsgRest assembleMsgRest;
    @RpcReference
    private WfcGetRequestDataRest wfcGetRequestDataRest;
    @Autowired
    private ImUtilComponent jrkComUtil;
    private static final String MANAGER_ID = "mgrId";
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: InitiateGroupChatAction 执行 params =》 {}", this.getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", 0);
        // This preset err_msg stays in the map on success. The failure branches that set err_msg
        // replace it.
        apidatas.put("err_msg", "已在Emassage发起交流");
        if (params != null) {
            long userId = JrkUtil.getLongValue(params.get("userId"));
            String tenantKey = JrkUtil.null2String(params.get("tenantKey"));
            long billId = JrkUtil.getLongValue(params.get("billId"));
            long objId = JrkUtil.getLongValue(params.get("objId"));
            long requestId = JrkUtil.getLongValue(params.get("requestId"));
            String bt = JrkUtil.null2String(params.get("bt"));
            String cjr = JrkUtil.null2String(params.get("cjr"));
            String gdcjianr = JrkUtil.null2String(params.get("gdcjianr"));
            String wtfzr = JrkUtil.null2String(params.get("wtfzr"));
            String dqwtclr = JrkUtil.null2String(params.get("dqwtclr"));
            long msg_groupid = JrkUtil.getLongValue((params.get("msg_groupid")));
            String msg = JrkUtil.null2String(params.get("msg"));
            String mkfzr = JrkUtil.null2String(params.get("mkfzr"));
            String gnms = JrkUtil.null2String(params.get("gnms"));
            String ssmk = JrkUtil.null2String(params.get("ssmk"));
            long csfzr = JrkUtil.getLongValue(params.get("csfzr"));
            String gnmsbt = "";
            // The cleaned gnms is used both as the message name and, with a prefix, as the title
            // of a new group. An empty gnms leaves the group title empty.
            if (!gnms.isEmpty()) {
                gnms = delHtml(gnms);
                gnmsbt = "二开成果交流：" + gnms;
            }

           log.error("{}:  当前操作人员userId：{}", this.getClass(), userId);
            // A missing userId is only logged. Execution goes on, and the id is then left out of
            // the receiver list.
            if (userId < 1) {
                log.error("{}:  执行  error =》未获取到当前操作人员userId：{}", this.getClass(), userId);
            }
            // The mkfzr value is parsed here only for this log check; the receiver list parses it
            // again below.
            long mkfzrId = JrkUtil.getLongValue(params.get("mkfzr"));
            if (mkfzrId < 1) {
                log.error("{}:  执行  error =》未获取到当前模块负责人userId：{}", this.getClass(), mkfzrId);
            }
            // The tenant is resolved as in the other actions: it is looked up through userId when
            // absent, and set into WeaverSentinelContext when passed.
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
            // 接收人集合（去重）：操作人、模块负责人、csfzr
            long mkfzrV = JrkUtil.getLongValue(mkfzr);
            // Order is operator, module owner, csfzr. For example, userId 7, mkfzr 7 and csfzr 9
            // give [7, 9].
            List<Long> receiver = new ArrayList<>();
            if (userId > 0 && !receiver.contains(userId)) {
                receiver.add(userId);
            }
            if (mkfzrV > 0 && !receiver.contains(mkfzrV)) {
                receiver.add(mkfzrV);
            }
            if (csfzr > 0 && !receiver.contains(csfzr)) {
                receiver.add(csfzr);
            }
            // Without a cid of at least 1 no group work happens, and the call ends with api_status
            // 0.
            Long cid = jrkComUtil.getCid(tenantKey);
            if (cid != null && cid >= 1) {
                // A passed msg_groupid is reused only if it is positive and checkGroupExist
                // confirms it. Otherwise a new group is created with the receiver list as members
                // and gnmsbt as its title.
                try {
                    //检查群是否存在，不存在则创建
                    if (msg_groupid <= 0 || !jrkComUtil.checkGroupExist(userId, cid, msg_groupid)) {
                        msg_groupid = jrkComUtil.createGroup(cid, userId, gnmsbt, receiver);
                    }
                    // A non-positive id from createGroup is treated as a failed group creation.
                    if (msg_groupid > 0) {
                        // The group id is returned under the same key execute reads it from.
                        apidatas.put("msg_groupid", String.valueOf(msg_groupid));
                        List<ImUserVo> users = new ArrayList<ImUserVo>();
                        // Each receiver becomes an ImUserVo under the tenant's cid, and the
                        // message targets both these users and the single group.
                        for (Long rec : receiver) {
                            ImUserVo imUserVo = new ImUserVo();
                            imUserVo.setCid(String.valueOf(cid));
                            imUserVo.setUid(String.valueOf(rec));
                            users.add(imUserVo);
                        }
                        List<String> groupIds = new ArrayList<String>();
                        groupIds.add(String.valueOf(msg_groupid));

                        MsgDataInfoVo reqMsgDataInfoVo = new MsgDataInfoVo();
                        reqMsgDataInfoVo.setEmployeeId(userId);
                        // The card refers to the record by billId, shows gnms as its name and
                        // carries objId in ups. The code strings are passed as given.
                        MsgEntity msgEntity = new MsgEntity();
                        msgEntity.setMe("ebuilder");
                        msgEntity.setEtype("156");
                        msgEntity.setId(String.valueOf(billId));
                        msgEntity.setNm(gnms);
                        Map<String, String> ups = new HashMap<>();
                        ups.put("objId", String.valueOf(objId));
                        msgEntity.setUps(ups);
                        reqMsgDataInfoVo.setMsgEntity(msgEntity);
                        reqMsgDataInfoVo.setTenantKey(tenantKey);
                        reqMsgDataInfoVo.setType("8");
                        reqMsgDataInfoVo.setTargetType("2");
                        reqMsgDataInfoVo.setGroups(groupIds);
                        reqMsgDataInfoVo.setUsers(users);

                        // The request and response JSON go into reqReq and reqResp so the caller
                        // can inspect both.
                        String reqReq = JSON.toJSONString(reqMsgDataInfoVo);
                       log.info("{}:  执行参数  reqReq =》 {}", this.getClass(), reqReq);
                        apidatas.put("reqReq", reqReq);
                        WeaResult<?> reqRe = assembleMsgRest.sendMultiMsg(reqMsgDataInfoVo);
                        String reqResp = JSON.toJSONString(reqRe);
                        apidatas.put("reqResp", reqResp);
                       log.info("{}:  执行结果 reqResp =》 {}", this.getClass(), reqResp);
                        // A null result or a false status counts as a failed send.
                        if (reqRe == null || !reqRe.isStatus()) {
                            log.error("{}:  执行  error =》租户{} 发送消息失败", this.getClass(), tenantKey);
                            apidatas.put("err_msg", "发送消息失败");
                            return apidatas;
                        }
                        apidatas.put("api_status", 1);
                        return apidatas;
                    } else {
                        log.error("{}:  执行  error =》租户{} 创建聊天群异常", this.getClass(), tenantKey);
                        apidatas.put("err_msg", "创建聊天群异常");
                        return apidatas;
                    }
                } catch (Exception e) {
                    log.error("{}:  执行  error =》 {}", this.getClass(), e.getMessage());
                    log.error(e.getMessage(), e);
                    apidatas.put("api_status", e.getMessage());
                    return apidatas;
                }
            } else {
                log.error("{}:  执行  error =》租户{}未获取到团队主键", this.getClass(), tenantKey);
                apidatas.put("err_msg", "未获取到消息接收人");
                return apidatas;
            }
        }
        return apidatas;
    }

    /**
     * toExcel runs first, so encoded tags are decoded and then stripped. For example, "&lt;b&gt;x"
     * becomes "<b>x" and then "x". A <br> survives as the marker "&dt;&at;", because the tag regex
     * does not match it: "a<br>b" gives "a&dt;&at;b". If the regex step throws, the result stays
     * empty.
     */
    public static String delHtml(String html) {
        String text = toExcel(html);
        String result = "";
        try {
            //定义html标签的正则表达式
            String htmlTagRegex = "<[^>]+>";
            //定义script的正则表达式
            String scriptRegex = "<[/s]*?script[^>]*?>[/s/S]*?<[/s]*?//[/s]*?script[/s]*?>";
            Pattern scriptPattern = Pattern.compile(scriptRegex, Pattern.CASE_INSENSITIVE);
            Matcher scriptMatcher = scriptPattern.matcher(text);
            text = scriptMatcher.replaceAll(""); //过滤script标签
            Pattern tagPattern = Pattern.compile(htmlTagRegex, Pattern.CASE_INSENSITIVE);
            Matcher tagMatcher = tagPattern.matcher(text);
            text = tagMatcher.replaceAll(""); //过滤html标签
            result = text;
        } catch (Exception e) {
            System.err.println("Html2Text: " + e.getMessage());
        }
        result = HTMLtoTxt(result);
        return result.trim(); //返回文本字符串
    }

    /**
     * Null becomes "". Line breaks are removed, some entities are decoded, and a bare & is escaped
     * to &amp;. <br> tags are kept as a marker, and a value made of that marker alone becomes
     * empty.
     */
    public static String toExcel(String text) {
        if (text == null) {
            return "";
        }
        //把网页内容变回页面编辑时的样子
        text = text.replaceAll("&euro;", "€");
        // toScreen drops carriage returns and line feeds before any entity handling.
        String result = toScreen(text);
        result = result.replace("&ang;", "∠");
        result = result.replace("&phi;", "φ");
        result = result.replace("&quot;", "\"");
        // The &nbsp prefix is changed to %nbsp before the & escaping below, so it is not turned
        // into &amp;nbsp.
        result = result.replace("&nbsp", "%nbsp");
        result = result.replace("&lt;", "<");
        result = result.replace("&gt;", ">");
        // The marker is turned into <br> before the & escaping and back afterwards, so "&dt;&at;"
        // round-trips instead of becoming "&amp;dt;&amp;at;".
        result = result.replace("&dt;&at;", "<br>");
        result = result.replace("&", "&amp;");
        result = result.replace("<br>", "&dt;&at;");
        if ("&dt;&at;".equals(result)) {
            result = "";
        }
        // € is turned back into &euro; only at the end, so the & escaping in between does not
        // change it.
        result = result.replaceAll("€", "&euro;");
        return result;
    }

    /**
     * Null or blank input gives an empty string. Otherwise opening tags whose name may end in a
     * digit 1-9, and the matching closing tags, are removed, so "<h1 class=x>T</h1>" gives "T".
     */
    public static String HTMLtoTxt(String text) {
        if (text == null || text.trim().equals("")) {
            return "";
        } else {
            return text.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "").replaceAll("</[a-zA-Z]+[1-9]?>", "");
        }
    }

    /**
     * Text must not be null, since toCharArray is called directly; toExcel checks for null before
     * calling it. Every \r and \n is dropped and other characters are kept, so "a\r\nb" gives
     * "ab".
     */
    public static String toScreen(String text)  //去掉回车和换行
    {
        char mychr;
        char chars[] = text.toCharArray();
        int i = 0;
        StringBuffer strbuf = new StringBuffer();
        while (i < chars.length) {
            //先按char取出字符进行处理
            mychr = chars[i++];
            //针对单个字符的处理
            if (mychr == '\r')         //如果是回车
            {
                strbuf.append("");
            } else if (mychr == '\n')    //如果是换行
            {
                strbuf.append("");
            } else {
                strbuf.append(mychr);
            }
        }
        return strbuf.toString();
    }
}
