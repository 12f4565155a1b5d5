/*
 * Handles an ESB RPC call that takes a workflow request id, works out two estimated dates from the
 * current date, the current hour and the attendance center's workday calendar, and writes them
 * into the fto_83 row for that request. `execute` resolves the row id and calls the two-argument
 * `setEstimateDate`, which captures today's date and hour for a fixed employee id and hands them
 * to the five-argument overload. That overload picks one of four cases and uses `addWorkDays` and
 * `getFirstWorkDay`, both of which step forward one day at a time through `isWorkday`. Each
 * `isWorkday` probe is one remote attendance query for a single day. Any exception along the way,
 * including the one `isWorkday` throws, makes the response message "0".
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.common.hrm.remote.HrmRemoteEmployeeService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.teams.attend.enums.AttendDayType;
import com.zalmevel.teams.attend.remote.RemoteAttendService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 计算预估日期
 *
 */
@Service("esbRpcRemoteImpl_UpdateEstimateDate")
public class UpdateEstimateDate implements EsbRpcRemoteInterface{

    @RpcReference
    private RemoteAttendService remoteAttendService;
    @RpcReference
    private HrmRemoteEmployeeService hrmRemoteEmployeeService;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;

    private static final Logger log = LoggerFactory.getLogger(UpdateEstimateDate.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        try{
            String requestid = (String)params.get("requestid");
            String lcgroupId = (String)params.get("lcgroupId");

            String dataId = requestIdUtil.getDataId(requestid);
            // 业务逻辑处理
            setEstimateDate(dataId, lcgroupId);//计算预估日期
        }catch (Exception e){
            // The exception is only logged; the caller learns of the failure solely through the
            // "0" status.
            log.error("===e:{}", e);
            // Reached when the id lookup, the employee or attendance RPCs or the update fail, so
            // in that case no dates are written.
            res.put("message", "0");//失败状态
            return res;
        }
        res.put("message", "1");//成功状态
        return res;
    }

    /**
     * 设置预估日期
     */
    private void setEstimateDate(String dataId, String lcgroupId) {
        //用于查询考勤工作日的人员ID
        long workdayCalculatorId = 6490975734347019845L;

        //获取当天日期时间
        String currentDate = TimeUtil.getCurrentDateString();
        // The hour comes from a separate `Calendar` in the JVM default time zone, so the date and
        // hour are two independent reads of the clock.
        Calendar calendar = Calendar.getInstance();
        int hour_int = calendar.get(Calendar.HOUR_OF_DAY);
        // The employee id passed on is the fixed one above, so every request uses that one
        // person's attendance scheme, not the submitter's.
        setEstimateDate(dataId, workdayCalculatorId, currentDate, hour_int, lcgroupId);
    }

    /**
     *  设置表单中的预估问题日期和预估响应日期
     */
    private void setEstimateDate(String dataId, long employeeId, String currentDate, int currentHour, String lcgroupId) {
        //预估的响应日期和问题日期
        String estimateSolveDate;
        String estimateOfferDate;

        // The tenant key stays empty when the employee is not found or has a blank key, and the
        // attendance queries are then made with "".
        SimpleEmployee se = hrmRemoteEmployeeService.get(employeeId);
        String tenantKey = "";
        if(se!=null&& StringUtils.isNotBlank(se.getTenantKey4Im())){
            tenantKey = se.getTenantKey4Im();
        }

        //判断当天是不是工作日，获取人在考勤中心所对应的考勤方案
        boolean isTodayWorkDay = isWorkday(currentDate, employeeId, tenantKey);

        // Example on a workday: at 09:00 both dates are today; at 14:00 the solve date is today
        // and the offer date is the next workday; at 19:00 both dates are the next workday.
        if(isTodayWorkDay ){
            // 18 and 12 are checked from the highest down, so an hour of 18 or later never falls
            // into the midday branch.
            if(currentHour>=18){
                //当前时间是工作日，但是下班后发起流程，预计响应时间为下一个工作日
                estimateSolveDate = addWorkDays(currentDate, 1, employeeId, tenantKey);
                estimateOfferDate = estimateSolveDate;
            } else if(currentHour>=12){
                //当前时间是工作日，中午发起流程，预计响应时间为当天
                estimateSolveDate = currentDate;
                //顺延1天
                estimateOfferDate = addWorkDays(estimateSolveDate, 1, employeeId, tenantKey);
            } else {
                //当前时间是工作日，上午发起流程，预计响应时间为当天
                estimateSolveDate = currentDate;
                estimateOfferDate = estimateSolveDate;
            }
        } else {
            //当前时间不是工作日
            estimateSolveDate = getFirstWorkDay(currentDate, employeeId, tenantKey);
            estimateOfferDate = estimateSolveDate;
        }

        // date5 receives the offer date and date6 the solve date, and the row is matched on the id
        // resolved from the request id.
        String sql = "update fto_83 set date5 = ?, date6 = ?  where id = ?";
        cmDataQueryUtil.workflowExecute(sql, new Object[]{estimateOfferDate,estimateSolveDate,dataId});
    }

    /**
     * 从 startsDate 向后顺延 workdays 个工作日，返回在第workdays个工作日当天。
     * @param workdays  整数，指定要后延时的工作日的天数
     **/
    private String addWorkDays(String startsDate, int workdays, Long employeeId, String tenantKey) {
        // With `workdays` of 0 the loop does not run and the start date comes back unchanged.
        String endDate = startsDate;

        // Each pass first moves one calendar day and then skips forward to a workday, so a start
        // date that is itself a workday is not counted. For example, starting on a Friday with
        // Saturday and Sunday as non-workdays, one pass goes to Saturday and then on to Monday.
        for(int i=0; i<workdays; ++i) {
            // 后退一天,加 1 天
            endDate = DateUtil.addDate(endDate, 1);
            // 找到下一个工作日
            endDate = getFirstWorkDay(endDate, employeeId, tenantKey);
        }

        return endDate;
    }

    /**
     * 查找本日或之后的第一天工作日
     */
    private String getFirstWorkDay(String startDate, Long employeeId, String tenantKey) {
        // The counter bounds the loop to 1000 forward steps; if none of those days is a workday,
        // the date 1000 days on is returned without a further check.
        int counter = 0;
        int tryLimit = 1000;
        //计算本日或之后的第一个工作日，最多执行 1000天。
        while( !isWorkday(startDate, employeeId, tenantKey) && counter < tryLimit ) {
            // 本日不是工作日，后退一天,加 1 天
            startDate = DateUtil.addDate(startDate, 1);
            ++ counter;
        }
        return  startDate;
    }

    /**
     * 根据考勤中心，返回某一天是否为工作日
     */
    private boolean isWorkday(String currentDate, Long employeeId, String tenantKey){
        // Each call queries only one employee for the range start..start, which is a single day.
        List<Long> emps = Collections.singletonList(employeeId);
        // The input string is parsed as yyyy-MM-dd for the query, while the reply's inner map is
        // looked up with that same input string.
        Date start = TimeUtil.getString2Date(currentDate,"yyyy'-'MM'-'dd");
        Map<Long, Map<String, AttendDayType>> dayTypeMap = remoteAttendService
                .queryDayType(emps, start, start, tenantKey);
        // The day type counts as a workday only if its message equals that of
        // `AttendDayType.WORK`; any other type counts as a non-workday.
        if(dayTypeMap!=null&&dayTypeMap.get(employeeId)!=null){
            String dayType = dayTypeMap.get(employeeId).get(currentDate).getMsg();
            return AttendDayType.WORK.getMsg().equals(dayType);
        }

        // A null reply, or a reply without an entry for the employee, is not treated as a
        // non-workday; it aborts the whole calculation.
        throw new RuntimeException("获取是否工作日信息异常");
    }
}
