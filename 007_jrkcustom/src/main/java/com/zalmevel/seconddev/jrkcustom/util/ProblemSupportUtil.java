/*
 * Provides yyyy-MM-dd date-string helpers, literal string splitting and placeholder filling, plus
 * lookups through injected remote attendance, employee and IM message services.
 * getSubtractWorkDays chains dateAdd with isWorkDay and steps backward one calendar day at a time,
 * asking the attendance service about each day. sendMsg gets the tenant cid through the injected
 * component and sends messages to a single receiver: a workflow card, then a text message if there
 * is text. Apart from its injected references and logger, the class holds no state of its own.
 */
package com.zalmevel.seconddev.jrkcustom.util;

import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.em.msg.api.dto.MsgEntity;
import com.zalmevel.em.msg.api.rest.AssembleMsgRest;
import com.zalmevel.em.msg.api.vo.ImUserVo;
import com.zalmevel.em.msg.api.vo.MsgDataInfoVo;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.attend.enums.AttendDayType;
import com.zalmevel.teams.attend.remote.RemoteAttendService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.list.api.rest.publicapi.WflRequestListRest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProblemSupportUtil {

    private final Logger log = LoggerFactory.getLogger(getClass());
    @Autowired
    private ImUtilComponent jrkComUtil;

    @RpcReference
    private WflRequestListRest wflRequestListRest;

    @RpcReference
    private AssembleMsgRest assembleMsgRest;

    @RpcReference
    private RemoteAttendService remoteAttendService;


    /**
     * 是否工作日
     *
     * @param userId
     * @param date
     * @return
     */
    public boolean isWorkDay(Long userId, Date date, String tenantKey) {
        // The attendance service answers for a list of employees, so the single user is wrapped in
        // one. A user missing from the returned map yields null, which is not equal to WORK, so
        // that day counts as non-working.
        List<Long> empIds = new ArrayList<Long>();
        empIds.add(userId);
        Map<Long, AttendDayType> attendDay = remoteAttendService.queryPastOrNowDayType(empIds, date, tenantKey);
        AttendDayType attendDayType = attendDay.get(userId);
        return attendDayType == AttendDayType.WORK;
    }


    /**
     * A new SimpleDateFormat is built on each call because SimpleDateFormat instances are not
     * thread-safe. The same applies to the other formatters below.
     */
    public static String getCurrentDateString() {
        String timestrformart = "yyyy'-'MM'-'dd";
        SimpleDateFormat SDF = new SimpleDateFormat(timestrformart);
        Calendar calendar = Calendar.getInstance();
        return SDF.format(calendar.getTime());
    }

    /**
     * Returns null when the input is not a 10- or 19-character date string that parses.
     * Calendar.add carries across month and year boundaries, so adding -1 to the first day of a
     * month gives the last day of the previous month. The result is always plain yyyy-MM-dd, with
     * any time part dropped.
     */
    public static String dateAdd(String date, int day) {
        Calendar calendar = getCalendar(date);

        if (calendar == null) {
            return null;
        }

        calendar.add(Calendar.DAY_OF_MONTH, day);
        return getDateString(calendar);
    }

    /**
     * The pattern is chosen by length alone: 10 characters means a date, 19 means a date and time,
     * and any other length returns null without parsing.
     */
    public static Calendar getCalendar(String datetime) {
        // yyyy'-'MM'-'dd HH:mm:ss   1997-08-06 10:44:59
        int datetimelength = datetime.length();
        switch (datetimelength) {
            case 10://yyyy-MM-dd
                return getCalendar(datetime, "yyyy'-'MM'-'dd");
            case 19://yyyy-MM-dd HH:mm:ss
                return getCalendar(datetime, "yyyy'-'MM'-'dd' 'HH:mm:ss");
            default:
                return null;
        }
    }

    /**
     * A parse failure returns null instead of throwing. SimpleDateFormat is lenient by default, so
     * an out-of-range field such as month 13 rolls over rather than failing.
     */
    public static Calendar getCalendar(String datetime, String formart) {
        SimpleDateFormat SDF = new SimpleDateFormat(formart);
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(SDF.parse(datetime));
        } catch (ParseException e) {
            return null;
        }

        return calendar;
    }

    public static String getDateString(Calendar calendar) {
        String timestrformart = "yyyy'-'MM'-'dd";
        SimpleDateFormat SDF = new SimpleDateFormat(timestrformart);
        return SDF.format(calendar.getTime());
    }

    public static String getOnlyCurrentTimeString() {
        String timestrformart = "HH:mm:ss";
        SimpleDateFormat SDF = new SimpleDateFormat(timestrformart);
        Calendar calendar = Calendar.getInstance();
        return SDF.format(calendar.getTime());
    }

    public static List<String> splitString2List(String input, String delim) {
        return splitString2List(input, delim, -1);
    }

    /**
     * Splits on the literal delimiter, not on a regular expression. For "a,b,c", limit 2 gives [a,
     * "b,c"]. For "a,,b,", limit -1 gives [a, "", b, ""] and limit 0 gives [a, "", b]. Input that
     * does not contain the delimiter comes back as a one-element list.
     */
    public static List<String> splitString2List(String input, String delim, int limit) {
        int off = 0;
        int next = 0;
        int delimLeng = delim.length();
        boolean limited = limit > 0;
        ArrayList<String> list = new ArrayList<String>();

        while ((next = input.indexOf(delim, off)) != -1) {
            // Once limit-1 pieces are collected, the whole rest of the input becomes the last
            // piece. The size check below then stops the tail from being added a second time.
            if (limited && (list.size() >= (limit - 1))) {
                list.add(input.substring(off, input.length()));
                off = input.length();
                break;
            }
            list.add(input.substring(off, next));
            off = next + delimLeng;
        }

        if (off == 0) {
            list.add(input);
            return list;
        }

        if (!limited || (list.size() < limit)) {
            list.add(input.substring(off, input.length()));
        }

        int resultSize = list.size();
        if (limit == 0) {
            while ((resultSize > 0) && (list.get(resultSize - 1).length() == 0)) {
                resultSize--;
            }
        }
        // subList returns a view backed by the working list, shortened to leave out any trimmed
        // trailing empty pieces.
        return list.subList(0, resultSize);
    }

    public String getCustomername(String customerId) {
        return "";
    }

    /**
     * Keeps the creator when that employee's status description is one of the two listed values,
     * on the job or temporary account. Otherwise it falls back to mkfzr.
     */
    public String getShareUserid(String creater, String mkfzr) {
        SimpleEmployee simpleEmployee = jrkComUtil.getSimpleEmployeeById(JrkUtil.getLongValue(creater));
        UserStatus status = simpleEmployee.getStatus();
        String description = status.getDescription();
        if ("在职".equals(description) || "临时账号".equals(description)) {
            return creater;
        } else {
            return mkfzr;
        }
    }

    /**
     * The name is lower-cased first, so the "test" check ignores case. Returns true only when the
     * name contains neither marker substring.
     */
    public boolean isRemindCustom(String customerName) {
        String customname = customerName.toLowerCase();
        if (customname.indexOf("泛微") < 0 && customname.indexOf("test") < 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getDepartmentID(long userid) {
        SimpleEmployee simpleEmployee = OrgUtil.getSimpleEmployeeById(userid);
        return JrkUtil.null2String(simpleEmployee.getDepartment().getId());
    }

    /**
     * String.replace substitutes every occurrence of each placeholder. A null replacement value
     * makes it throw NullPointerException.
     */
    public String getMsg(String msg, String kfry, String khmc, String ydkfjzrq) {
        return msg.replace("{kfry}", kfry).replace("{khmc}", khmc).replace("{ydkfjzrq}", ydkfjzrq);
    }
    public String getRemarkMsg(String msg, String kfry) {
        return msg.replace("{kfry}", kfry);
    }

    /**
     * Appends each non-empty name with no separator, so ids "1,2" for users named A and B give
     * "AB".
     */
    public String getUsernames(String userids) {
        StringBuffer buffer = new StringBuffer();
        // 获取人员名称
        List<String> useridList = splitString2List(userids, ",");
        for (String userid : useridList) {
            SimpleEmployee simpleEmployee = jrkComUtil.getSimpleEmployeeById(JrkUtil.getLongValue(userid));
            String username = simpleEmployee.getUsername();
            if (!"".equals(username)) {
                buffer.append(username);
            }
        }
        return buffer.toString();
    }

    public String formatDate(LocalDateTime localDateTime) {
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return localDateTime.format(fmt);
    }

    /**
     * 往前推day个工作日
     *
     * @param userId
     * @param day
     * @param dateStr
     * @return
     */
    public String getSubtractWorkDays(long userId, int day, String dateStr, String tenantKey) {
        // Each pass steps back one calendar day and counts the day only if the attendance service
        // reports it as working. The loop stops after day working days, after 30 working days, or
        // after 99 steps back. Example: day 1 from a Monday whose weekend is rest checks Sunday,
        // then Saturday, then Friday, and returns Friday. An unparsable dateStr makes dateAdd
        // return null, the parse then throws, and the method returns "".
        try {
            // Zero or a negative count returns the input date unchanged.
            if (day <= 0) {
                return dateStr;
            }
            int idx = 1;
            int deep = 1;
            String cdate = dateStr;
            while (idx <= day && idx <= 30 && deep < 100) {
                deep++;
                cdate = dateAdd(cdate, -1);
                Date date = new Date();
                date = new SimpleDateFormat("yyyy-MM-dd").parse(cdate);
                if (isWorkDay(userId, date, tenantKey)) {
                    idx++;
                }
            }
            return cdate;
        } catch (Exception e) {
            log.error("时间转换错误, string = {}", dateStr, e);
            return "";
        }
    }

    /**
     * Both messages go from sender to the same single-receiver list under the tenant cid. Any
     * exception stops the remaining sends and is swallowed, so callers never see a failure.
     */
    public void sendMsg(String tenantKey, long receiver, long sender, String content, long requestId, String requestName) {
        try {
            Long cid = jrkComUtil.getCid(tenantKey);
            ImUserVo imUserVo = new ImUserVo();
            imUserVo.setCid(String.valueOf(cid));
            imUserVo.setUid(String.valueOf(receiver));
            List<ImUserVo> users = new ArrayList<>();
            users.add(imUserVo);
            log.info("{}:  流程消息对象参数  sender：" + sender + " requestId:" + requestId + " requestName：" + requestName + " cid:" + cid + " receiver:" + receiver + " content:" + content, getClass());
            // 2、发流程消息
            MsgDataInfoVo reqMsgDataInfoVo = new MsgDataInfoVo();
            reqMsgDataInfoVo.setEmployeeId(sender);
            reqMsgDataInfoVo.setMsgEntity(new MsgEntity().getWorkflowEntity(String.valueOf(requestId), requestName));
            reqMsgDataInfoVo.setTenantKey(tenantKey);
            reqMsgDataInfoVo.setType("8");
            reqMsgDataInfoVo.setTargetType("1");
            reqMsgDataInfoVo.setUsers(users);
            log.info("{}:  reqMsgDataInfoVoJson =》 {}", getClass(), JSON.toJSONString(reqMsgDataInfoVo));
            // The text message below is sent whatever this call returns; the result is only
            // logged.
            WeaResult<?> reqRe = assembleMsgRest.sendMultiMsg(reqMsgDataInfoVo);
            log.info("{}:  执行 reqRe result =》 {}", getClass(), JSON.toJSONString(reqRe));
            //3、发文本消息
            if (!"".equals(content)) {
                MsgDataInfoVo txtMsgDataInfoVo = new MsgDataInfoVo();
                txtMsgDataInfoVo.setEmployeeId(sender);
                txtMsgDataInfoVo.setMsgContent(content);
                txtMsgDataInfoVo.setTenantKey(tenantKey);
                txtMsgDataInfoVo.setType("1");
                txtMsgDataInfoVo.setTargetType("1");
                txtMsgDataInfoVo.setUsers(users);
                log.info("{}:  txtMsgDataInfoVoJson =》 {}", getClass(), JSON.toJSONString(txtMsgDataInfoVo));
                WeaResult<?> txtRe = assembleMsgRest.sendMultiMsg(txtMsgDataInfoVo);
                log.info("{}:  执行  txtRe =》 {}", getClass(), JSON.toJSONString(txtRe));
            }
        } catch (Exception e) {
            log.info("{}:  执行  txtRe =》 {} 异常！！！！！！！！！");
        }
    }


}
