package com.zalmevel.seconddev.portal.entity.po;

import com.zalmevel.teams.domain.user.Avatar;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field, so adding or
 * renaming a field changes the accessor names callers depend on.
 */
@Data
public class EmployeeBasicInfoPo {
    /**
     * The only non-String scalar field. Dates, balances and attendance counts are kept as
     * preformatted strings, so no arithmetic or date parsing is possible here. Each metric pairs
     * with a matching Url field.
     */
    private Long employeeId;
    //姓名
    private String userName;
    //头像
    private Avatar avatar;
    //工号
    private String workCode;
    //公司
    private String companyName;
    //部门
    private String departmentName;
    //入职日期
    private String hireDate;
    //员工状态
    private String employeeStatus;
    //直接上级
    private String directSuperior;
    //年休余额
    private String annualLeaveBalance;
    //年休余额跳转链接
    private String annualLeaveBalanceUrl;
    //调休余额
    private String leaveBalance;
    //调休余额跳转链接
    private String leaveBalanceUrl;
    //有薪病假余额
    private String paidSickLeaveBalance;
    //有薪病假余额跳转链接
    private String paidSickLeaveBalanceUrl;
    //计划出勤天数
    private String expectedAttendance;
    //计划出勤天数跳转链接
    private String expectedAttendanceUrl;
    //实际出勤天数
    private String actualAttendance;
    //实际出勤天数跳转链接
    private String actualAttendanceUrl;
    //请假
    private String leave;
    //请假跳转链接
    private String leaveUrl;
    //出差
    private String travel;
    //出差跳转链接
    private String travelUrl;
    //加班
    private String overtime;
    //加班跳转链接
    private String overtimeUrl;
    //公假
    private String publicLeave;
    //公假跳转链接
    private String publicLeaveUrl;
    //异常出勤
    private String exceptionalAttendance;
    //异常出勤跳转链接
    private String exceptionalAttendanceUrl;
}
