/*
 * Sends one pending-task reminder for a single workflow request when every filter passes. execute
 * copies its settings from the params map into instance fields, sets the tenant key, then reads
 * the request's details from the JSON in timeoutDataListJson. It stops with api_status 0 on a
 * non-working day, a customer that fails isRemindCustom, a blank or too-recent original completion
 * date, or a recipient outside the listed departments. Otherwise it messages the chosen recipient
 * through ProblemSupportUtil and returns api_status 1.
 */
package com.zalmevel.seconddev.jrkcustom.problem.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.context.WeaverSentinelContext;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.seconddev.jrkcustom.util.ProblemSupportUtil;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 代办催办提醒任务
 */
@Service("jrkCustom_newDelayTaskRemind")
public class NewDelayTaskRemindCronJob implements EsbRpcRemoteInterface {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private long ZJF;
    private String TENANTKEY;
    private String workflowid;
    private String devNodeid;
    private String createNodeid;
    private int frnum;
    private int srnum;
    private String frmsg;
    private String srmsg;
    private String groupname;
    private int scycle;
    private long qzcjr;
    private int atzjf;
    private int logModeId;

    private String btzjnr;
    private String yqtxbm;
    private boolean hasParam;
    private int remindType;
    @Autowired
    ProblemSupportUtil problemSupportUtil;

    @Override
    public synchronized Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> apidatas = new HashMap<>();
        // Starts as failure: every early return below leaves api_status at 0, and only a completed
        // send sets it to 1.
        apidatas.put("api_status", 0);
        this.ZJF = JrkUtil.getLongValue(params.get("ZJF"));

        this.workflowid = JrkUtil.null2String(params.get("lc"));
        this.devNodeid = JrkUtil.null2String(params.get("kfjd"));
        this.createNodeid = JrkUtil.null2String(params.get("cjjd"));
        this.frnum = JrkUtil.getIntValue(params.get("sctxfz"), 10000);
        this.srnum = JrkUtil.getIntValue(params.get("ectxfz"), 10000);
        this.frmsg = JrkUtil.null2String(params.get("sctxxx"));
        this.srmsg = JrkUtil.null2String(params.get("ectxxx"));
        this.groupname = JrkUtil.null2String(params.get("ltqm"));
        this.scycle = JrkUtil.getIntValue(params.get("txzq"), 30);
        this.qzcjr = JrkUtil.getLongValue(params.get("qzcjr"));
        this.atzjf = JrkUtil.getIntValue(params.get("srnum"), 10000);
        this.logModeId = JrkUtil.getIntValue(params.get("logModeId"));
        this.btzjnr = JrkUtil.null2String(params.get("btzjnr"));
        this.yqtxbm = JrkUtil.null2String(params.get("yqtxbm"));
        this.TENANTKEY = JrkUtil.null2String(params.get("TENANTKEY"));
        this.remindType = JrkUtil.getIntValue(params.get("remindType"));
        hasParam = true;
        String timeoutDataListJson = JrkUtil.null2String(params.get("timeoutDataListJson"));
        long sender = JrkUtil.getLongValue(params.get("sender"));
        // The department check looks up each id wrapped in single quotes, so yqtxbm must list ids
        // as '12','34' for a match.
        List<String> remindDeptList = ProblemSupportUtil.splitString2List(yqtxbm, ",");
        // Set before the util calls below so that they run with this tenant in context.
        WeaverSentinelContext.setTenantKey(TENANTKEY);

        Date now = new Date();

        logger.info("NewDelayTaskRemindCronJob start");
        // A non-working day ends the run at once, before the request JSON is even parsed.
        if (!problemSupportUtil.isWorkDay(ZJF, now, this.TENANTKEY)) {
            logger.error("NewDelayTaskRemindCronJob 非工作日不提醒");
            return apidatas;
        }
        //定时任务自动执行
        String receiver = "";
        // The payload is parsed as one JSON object describing a single request, and each field
        // below is read from it as a string.
        JSONObject timeoutData = JSON.parseObject(timeoutDataListJson);
        String requestid = JrkUtil.null2String(timeoutData.get("requestid"));
        String requestname = JrkUtil.null2String(timeoutData.get("requestname"));
        //创建日期
        String createdate = JrkUtil.null2String(timeoutData.get("createdate"));
        //获取流程当前节点id
        String currentnodeid = JrkUtil.null2String(timeoutData.get("currentnodeid"));
        logger.info("NewDelayTaskRemindCronJob requestid=" + requestid + "  currentnodeid = " + currentnodeid);
        String creater = JrkUtil.null2String(timeoutData.get("creater"));
        //开发人员
        String kfry = JrkUtil.null2String(timeoutData.get("mutiresource"));
        //模块负责人
        String mkfzr = JrkUtil.null2String(timeoutData.get("helpresouce"));
        //所属项目
        String ssxmonly = JrkUtil.null2String(timeoutData.get("ssxmonly"));
        //客户
        String customer = JrkUtil.null2String(timeoutData.get("customer"));
        //原定开发竣工日期
        String ydkfjzrq = JrkUtil.null2String(timeoutData.get("date6"));

        String currentDate = ProblemSupportUtil.getCurrentDateString();
        // endDate is the date frnum working days before today. LocalDate.parse reads it below, so
        // it must come back in ISO yyyy-MM-dd form.
        String endDate = problemSupportUtil.getSubtractWorkDays(ZJF, frnum, currentDate, this.TENANTKEY);
        // 客户名称校验
        boolean remindCustomer = problemSupportUtil.isRemindCustom(customer);
        if (!remindCustomer) {
            logger.info("{}:  执行  txtRe =》 客户名称校验未通过", this.getClass());
            return apidatas;
        }

        // 原定开发竣工日期不晚于当前日期往前推 frnum 个工作日时才进行提醒
        if ("".equals(ydkfjzrq.trim())) {
            logger.info("{}:  执行  txtRe =》 原定开发竣工日期为空", this.getClass());
            return apidatas;
        }
        // A date6 value not in ISO yyyy-MM-dd form makes LocalDate.parse throw
        // DateTimeParseException, which is not caught here and leaves execute.
        LocalDate date1 = LocalDate.parse(ydkfjzrq);
        LocalDate date2 = LocalDate.parse(endDate);
        logger.info("{}:  执行  txtRe =》 时间endDate:" + endDate + " ydkfjzrq:" + ydkfjzrq, this.getClass());
        int comparison = date1.compareTo(date2);
        // A positive result means the original completion date falls after endDate. If endDate is
        // day D, a date of D+1 is skipped, while D or any earlier day gets a reminder.
        if (comparison > 0) {
            logger.info("{}:  执行  txtRe =》 时间校验未通过" + comparison, this.getClass());
            return apidatas;
        }

        //提醒人默认开发人员，如果开发人员为空或提醒类型为1，则提醒模块负责人
        String jsry = kfry;
        // Before the remindType 0 step below, remindType 1 or an empty developer field switches to
        // the module owner. For example, remindType 2 with developer 101 keeps 101.
        if (remindType == 1 || "".equals(jsry)) {
            jsry = mkfzr;
        }
        //代理需要提醒模块责任人和开发责任人
        if (remindType == 0) {
            // remindType 0 keeps one recipient through getShareUserid: the developer while their
            // status is 在职 or 临时账号, else the module owner. An absent remindType is -1.
            jsry = problemSupportUtil.getShareUserid(jsry, mkfzr);
        }
        // 部门校验
        if (!"".equals(yqtxbm.trim())) {
            logger.info("{}:  执行  txtRe =》部门校验开始 " + yqtxbm, this.getClass());
            // Only the final recipient's department is checked, and only when yqtxbm is not blank;
            // a blank list lets every recipient through.
            String jsbm = problemSupportUtil.getDepartmentID(JrkUtil.getLongValue(jsry));
            if (!remindDeptList.contains("'" + jsbm + "'")) {
                logger.info("{}:  执行  txtRe =》 部门校验未通过" + jsbm, this.getClass());
                return apidatas;
            }
        }
        receiver = jsry;
        String msg = "";
        // receiver and requestid are converted to long here. The text passed is the empty msg, and
        // sender comes from params unchanged.
        problemSupportUtil.sendMsg(this.TENANTKEY, JrkUtil.getLongValue(receiver), sender, msg,
                JrkUtil.getLongValue(requestid), requestname);
        apidatas.put("api_status", 1);
        logger.info("{}:  执行  txtRe =》 执行成功", this.getClass());
        return apidatas;
    }

}
