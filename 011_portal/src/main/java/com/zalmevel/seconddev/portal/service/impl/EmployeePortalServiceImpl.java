/*
 * Builds the portal data for the logged-in employee. Every method first reads the current user
 * from UserContext and loads that employee through hrmCommonEmployeeDao. getDurationOfEmployment
 * counts the days from the hire date to today. getEmployeeInfo fills an EmployeeBasicInfoPo from
 * the employee record, then calls buildAttendance, which posts to an external attendance API and
 * copies this month's figures and leave balances into the same object. Last, it adds drill-down
 * links read from portalMapper rows keyed by tenant, PORTAL_KEY and the method name.
 */
package com.zalmevel.seconddev.portal.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hr.util.Util;
import com.zalmevel.common.hrm.dao.HrmCommonEmployeeDao;
import com.zalmevel.seconddev.portal.entity.po.EmployeeBasicInfoPo;
import com.zalmevel.seconddev.portal.entity.po.PortalUrlDetail;
import com.zalmevel.seconddev.portal.enums.PersonnelStatusEnum;
import com.zalmevel.seconddev.portal.mapper.portal.PortalMapper;
import com.zalmevel.seconddev.portal.service.EmployeePortalService;
import com.zalmevel.seconddev.portal.util.DateUtil;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.Avatar;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;
import com.zalmevel.workflow.common.cfg.org.service.DepartMentService;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmployeePortalServiceImpl implements EmployeePortalService {
    private static final Logger log = LoggerFactory.getLogger(EmployeePortalServiceImpl.class);
    /**
     * Scope key for the URL rows; together with the tenant key and a method name it selects which
     * PortalUrlDetail rows apply.
     */
    private static final String PORTAL_KEY = "employeePortal";

    @Autowired
    HrmCommonEmployeeDao hrmCommonEmployeeDao;

    @Autowired
    DepartMentService departMentService;

    @Autowired
    PortalMapper portalMapper;

    @Override
    public WeaResult<Map<String, Object>> getDurationOfEmployment(Map<String, String> params) {
        // Needs an authenticated request context, since the employee id comes only from the
        // current user and not from params, which this method ignores.
        User currentUser = UserContext.getCurrentUser();
        SimpleEmployee employee = hrmCommonEmployeeDao.getById(currentUser.getEmployeeId());
        LocalDate localDate = DateUtil.toLocalDate(employee.getHiredate());
        // The hire date is turned into a LocalDate and formatted to a string because daysBetween
        // takes two date strings; the second one is today's date, also as a string.
        long days = DateUtil.daysBetween(DateUtil.formatDate(localDate), DateUtil.getCurrentDateStr());
        // Capacity 1 because the result holds only the "days" entry.
        Map<String, Object> returnMap = new HashMap<>(1);
        returnMap.put("days", days);
        return WeaResult.success(returnMap);
    }


    @Override
    public WeaResult<EmployeeBasicInfoPo> getEmployeeInfo(Map<String, Object> params) {
        User currentUser = UserContext.getCurrentUser();
        EmployeeBasicInfoPo employeeBasicInfoPo = new EmployeeBasicInfoPo();
        // The employee id must be set before buildAttendance runs, because that method reads it
        // back from this object as the userId it sends.
        employeeBasicInfoPo.setEmployeeId(currentUser.getEmployeeId());
        SimpleEmployee employee = hrmCommonEmployeeDao.getById(currentUser.getEmployeeId());
        SimpleDepartment department = employee.getDepartment();
        Avatar avatar = employee.getAvatar();
        employeeBasicInfoPo.setAvatar(avatar);
        employeeBasicInfoPo.setUserName(employee.getUsername());
        employeeBasicInfoPo.setWorkCode(employee.getJobNum());
        // A missing department becomes an empty name rather than null; the direct superior below
        // is handled the same way.
        employeeBasicInfoPo.setDepartmentName(null == department ? "" : department.getName());
        employeeBasicInfoPo.setHireDate(cn.hutool.core.date.DateUtil.formatDate(employee.getHiredate()));
        // The raw personnel status value is replaced by its display name from PersonnelStatusEnum.
        employeeBasicInfoPo.setEmployeeStatus(PersonnelStatusEnum.getShowNameByValue(employee.getPersonnelStatus()));
        SimpleEmployee superior = employee.getSuperior();
        employeeBasicInfoPo.setDirectSuperior(null != superior ? superior.getUsername() : "");

        // Fills the attendance and balance fields of the same object in place. If the remote call
        // reports failure, those fields keep whatever value they already had.
        buildAttendance(params, employeeBasicInfoPo);

        // The rows are selected by tenant, by the "employeePortal" scope and by the literal method
        // name "getEmployeeInfo".
        List<PortalUrlDetail> portalUrlDetails = portalMapper.getPortalUrlDetail(currentUser.getTenantKey(), PORTAL_KEY, "getEmployeeInfo");
        // Collectors.toMap throws IllegalStateException if two rows share a detailKey. A detailKey
        // with no row makes the matching URL setter below receive null.
        Map<String, String> urlMap = portalUrlDetails.stream().collect(Collectors.toMap(PortalUrlDetail::getDetailKey, PortalUrlDetail::getUrlAddress));
        //年假余额
        employeeBasicInfoPo.setAnnualLeaveBalanceUrl(urlMap.get("annualLeaveBalance"));
        //调休假余额
        employeeBasicInfoPo.setLeaveBalanceUrl(urlMap.get("leaveBalance"));
        //带薪病假余额
        employeeBasicInfoPo.setPaidSickLeaveBalanceUrl(urlMap.get("paidSickLeaveBalance"));
        //期望出勤天数
        employeeBasicInfoPo.setExpectedAttendanceUrl(urlMap.get("expectedAttendance"));
        //实际出勤天数
        employeeBasicInfoPo.setActualAttendanceUrl(urlMap.get("actualAttendance"));
        //请假时长
        employeeBasicInfoPo.setLeaveUrl(urlMap.get("leave"));
        //出差时长
        employeeBasicInfoPo.setTravelUrl(urlMap.get("travel"));
        //加班时长
        employeeBasicInfoPo.setOvertimeUrl(urlMap.get("overtime"));
        //公休时长
        employeeBasicInfoPo.setPublicLeaveUrl(urlMap.get("publicLeave"));
        //异常出勤天数
        employeeBasicInfoPo.setExceptionalAttendanceUrl(urlMap.get("exceptionalAttendance"));
        // The result is always a success; a failed attendance call shows only as unset attendance
        // fields.
        return WeaResult.success(employeeBasicInfoPo);
    }

    /**
     * Expects params to carry "otherApiUrl" (target of the POST) and "header" (a map of request
     * headers). It sends the current month's first and last day plus the user id as a string, then
     * maps the JSON reply onto the object.
     */
    private void buildAttendance(Map<String, Object> params, EmployeeBasicInfoPo employeeBasicInfoPo) {
        String url = Util.null2String(params.get("otherApiUrl"));
        // Unchecked cast: the "header" entry must already be a Map of String to String.
        Map<String, String> header = (Map<String, String>) params.get("header");
        String beginDate = DateUtil.getFirstDayOfMonth();
        String endDate = DateUtil.getLastDayOfMonth();
        Long userId = employeeBasicInfoPo.getEmployeeId();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("beginDate", beginDate);
        jsonObject.put("endDate", endDate);
        jsonObject.put("userId", String.valueOf(userId));
        // A synchronous POST with a JSON body. The true flag in headerMap makes these headers
        // replace any headers with the same names.
        String resultStr = HttpRequest.post(url).headerMap(header, true).body(jsonObject.toJSONString()).execute().body();
        if (resultStr != null) {
            JSONObject response = JSON.parseObject(resultStr);
            // Gives up unless the reply has status true and code 200, so nothing is copied from a
            // failed reply.
            if (!response.getBoolean("status") || response.getIntValue("code") != 200) {
                return;
            }
            JSONObject data = response.getJSONObject("data");
            JSONObject attendStatis = data.getJSONObject("attendStatis");
            // Each of the three statistics defaults to "0" when its sub-object is absent. When one
            // is present, its "value" string is copied as it is.
            if (attendStatis != null) {
                JSONObject periodLength = attendStatis.getJSONObject("periodLength");
                //期望出勤天数
                employeeBasicInfoPo.setExpectedAttendance(null == periodLength ? "0" : periodLength.getString("value"));
                JSONObject actual = attendStatis.getJSONObject("actual");
                //实际出勤天数
                employeeBasicInfoPo.setActualAttendance(null == actual ? "0" : actual.getString("value"));
                JSONObject lostLength = attendStatis.getJSONObject("lostLength");
                //异常出勤天数
                employeeBasicInfoPo.setExceptionalAttendance(null == lostLength ? "0" : lostLength.getString("value"));
            }
            JSONObject attendSummary = data.getJSONObject("attendSummary");
            // A missing attendSummary and a summary without a "data" array both skip the loop.
            JSONArray attendSummaryData = attendSummary == null ? null : attendSummary.getJSONArray("data");
            if (attendSummaryData != null) {
                for (int i = 0; i < attendSummaryData.size(); i++) {
                    JSONObject item = attendSummaryData.getJSONObject(i);
                    String key = item.getString("key");
                    String value = item.getString("value");
                    // Only four keys are used; any other key is ignored. If a key repeats, the
                    // later item overwrites the earlier one. The key "OUT_SIDE" fills the
                    // publicLeave field.
                    switch (key) {
                        case "LEAVE":
                            //请假时长
                            employeeBasicInfoPo.setLeave(value);
                            break;
                        case "BUSINESS":
                            //出差时长
                            employeeBasicInfoPo.setTravel(value);
                            break;
                        case "OUT_SIDE":
                            //公休时长
                            employeeBasicInfoPo.setPublicLeave(value);
                            break;
                        case "OVERTIME":
                            //加班时长
                            employeeBasicInfoPo.setOvertime(value);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Each entry is one leave type: a "title" plus a "data" array of balance items.
            JSONArray vacationBalanceList = data.getJSONArray("vacationBalanceList");
            if (vacationBalanceList != null) {
                for (int i = 0; i < vacationBalanceList.size(); i++) {
                    JSONObject vacationItem = vacationBalanceList.getJSONObject(i);
                    String title = vacationItem.getString("title");
                    JSONArray dataArray = vacationItem.getJSONArray("data");
                    // An entry whose data array is empty or missing is skipped. Otherwise only the
                    // last item is read; with three items, index 2 supplies the value.
                    if (dataArray != null && dataArray.size() > 0) {
                        // the last entry holds the total balance
                        JSONObject totalItem = dataArray.getJSONObject(dataArray.size() - 1);
                        String totalValue = totalItem.getString("value");
                        // Titles must match exactly: annual leave, compensatory leave and paid
                        // sick leave. Any other title is ignored.
                        switch (title) {
                            case "年假":
                                employeeBasicInfoPo.setAnnualLeaveBalance(totalValue);
                                break;
                            case "调休假":
                                employeeBasicInfoPo.setLeaveBalance(totalValue);
                                break;
                            case "带薪病假":
                                employeeBasicInfoPo.setPaidSickLeaveBalance(totalValue);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
