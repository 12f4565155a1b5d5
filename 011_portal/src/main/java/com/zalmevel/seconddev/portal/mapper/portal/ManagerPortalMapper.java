/*
 * MyBatis mapper behind the manager portal, where each method runs one query scoped by a
 * BasicPersonnelParam and returns a count, an id list or rows for charts and team lists. The count
 * methods return primitive int, so a query that yields no value makes MyBatis throw rather than
 * return zero. getAgeCount and getComapnyCount instead return Integer and take a department id
 * collection plus a start and end index that bound the range counted. getManageDeptIds adds an
 * empId to find the department ids that employee manages.
 */
package com.zalmevel.seconddev.portal.mapper.portal;

import com.zalmevel.seconddev.portal.entity.param.BasicPersonnelParam;
import com.zalmevel.seconddev.portal.entity.po.PieChartConfig;
import com.zalmevel.seconddev.portal.entity.po.PortalPO;
import com.zalmevel.seconddev.portal.entity.po.TeamEmployeePo;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 经理门户
 */
@Mapper
public interface ManagerPortalMapper {

    /**************************今日概览**************************/

    //获取在职员工数
    int getOnJobNum(BasicPersonnelParam basicPersonnelParam);

    //获取离职员工数
    int getResignNumber(BasicPersonnelParam basicPersonnelParam);

    //获取待离职人数
    int getResigningNumber(BasicPersonnelParam basicPersonnelParam);

    //获取待办入职人数
    int getEntryingNumber(BasicPersonnelParam basicPersonnelParam);

    //获取新员工数
    int getEntryNumber(BasicPersonnelParam basicPersonnelParam);

    //获取管理的部门id
    List<Long> getManageDeptIds(@Param("param") BasicPersonnelParam basicPersonnelParam, @Param("empId") Long empId);

    /**************************基础人员信息**************************/

    //获取本月生日人数
    int getBirthdayNum(BasicPersonnelParam basicPersonnelParam);

    //获取本周转正人数
    int getRegularEmployeeNum(BasicPersonnelParam basicPersonnelParam);

    //获取周年纪念日人数
    int getEmploymentAnniversary(BasicPersonnelParam basicPersonnelParam);

    /**************************团队员工学历**************************/

    List<PortalPO> getEducationInfo(BasicPersonnelParam basicPersonnelParam);

    /**
     * Returns PortalPO rows, the same row type as getEducationInfo, so both results share one
     * shape.
     */
    List<PortalPO> getPerformanceInfo(BasicPersonnelParam basicPersonnelParam);

    //获取年龄段人数
    Integer getAgeCount(@Param("param") BasicPersonnelParam basicPersonnelParam,
                        @Param("departmentIdList") Collection<Long> departments,
                        @Param("startIndex") Integer startIndex,
                        @Param("endIndex") Integer endIndex);

    //获取司龄段人数
    Integer getComapnyCount(@Param("param") BasicPersonnelParam basicPersonnelParam,
                            @Param("departmentIdList") Collection<Long> departments,
                            @Param("startIndex") Integer startIndex,
                            @Param("endIndex") Integer endIndex);

    /**
     * Reads pie chart configuration rows with the same personnel param as the count queries.
     */
    List<PieChartConfig> getPieTypeConfig(BasicPersonnelParam basicPersonnelParam); 

    /**
     * Paired with getTeamEmployeeTotal, which counts team employees under the same param.
     */
    List<TeamEmployeePo> getTeamEmployee(BasicPersonnelParam basicPersonnelParam);

    int getTeamEmployeeTotal(BasicPersonnelParam basicPersonnelParam);
}
